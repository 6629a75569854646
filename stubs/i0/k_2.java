package i0;

import android.content.ClipDescription;
import android.net.Uri;

/** Stand-in for androidx.core's shrunk input-content interface, implemented only by data/TypedHolder. */
public interface k_2 {
    void a();

    Uri b();

    Object c();

    Uri d();

    ClipDescription getDescription();
}
