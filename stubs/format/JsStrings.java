package format;

import org.json.JSONObject;

/** Stand-in for the renamed JS string quoting: handed on to org.json.JSONObject.quote. */
public final class JsStrings {
    public static String quote(String value) {
        return JSONObject.quote(value);
    }
}
