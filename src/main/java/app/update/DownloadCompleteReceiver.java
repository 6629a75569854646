/*
 * Waits for one DownloadManager download to finish. On a broadcast carrying its download id it
 * unregisters itself and queries the download's status. On success it passes the local file to
 * onSuccess and then installs it through the update manager. Any other status sends the reason
 * code to onFailure. Broadcasts for other downloads are ignored, so the receiver stays registered
 * until its own arrives.
 */
package app.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.example.wagoapp.update.UpdateManager;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * 下载完成广播接收器
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final long downloadId;
    public final DownloadManager downloadManager;
    public final Function1 onSuccess;
    public final UpdateManager updateManager;
    public final Function1 onFailure;

    /**
     * @param downloadId      下载ID
     * @param downloadManager 系统下载管理器
     * @param onSuccess       下载成功回调
     * @param updateManager   更新管理器，用于安装APK
     * @param onFailure       下载失败回调
     */
    public DownloadCompleteReceiver(long downloadId, DownloadManager downloadManager, Function1 onSuccess, UpdateManager updateManager, Function1 onFailure) {
        super();
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
        this.onSuccess = onSuccess;
        this.updateManager = updateManager;
        this.onFailure = onFailure;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing intent or extra gives -1, which is compared like any other id.
        long id = intent != null ? intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) : -1L;
        if (id == this.downloadId) {
            // 取消注册
            if (context != null) {
                // After this, later broadcasts no longer reach this receiver. With a null context
                // it stays registered.
                context.unregisterReceiver(this);
            }

            // 查询下载状态
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(this.downloadId);
            Cursor cursor = this.downloadManager.query(query);
            // An empty cursor ends with no callback at all. In both cases the cursor is closed
            // below.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // 下载成功
                    String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                    // A null path from the URI becomes an empty path rather than failing the File
                    // constructor.
                    String path = Uri.parse(localUri).getPath();
                    File file = new File(path == null ? "" : path);
                    Log.d("UpdateManager", "Download completed: " + file.getAbsolutePath());
                    Function1 successCallback = this.onSuccess;
                    if (successCallback != null) {
                        // onSuccess runs before installApk, so the caller sees the file before
                        // installation starts.
                        successCallback.invoke(file);
                    }

                    // 调用安装方法
                    this.updateManager.installApk(file);
                } else {
                    // 下载失败
                    int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                    // Every status other than successful is reported here, with the raw numeric
                    // reason appended to a fixed prefix.
                    Function1 failureCallback = this.onFailure;
                    if (failureCallback != null) {
                        failureCallback.invoke("下载失败: " + reason);
                    }
                }
            }
            cursor.close();
        }
    }
}
