/*
 * Runs one update check as a coroutine body. It reads the installed version code and sends a GET
 * carrying the package name and that code. It then parses the JSON reply and calls exactly one of
 * three callbacks: onUpdateFound with the new version's details, onNoUpdate, or onError with a
 * message. Every exception on the way, network and JSON errors included, is logged and turned into
 * onError, and every path returns Unit. The request uses execute, which blocks whatever thread the
 * coroutine runs on.
 */
package app.update;

import android.util.Log;

import com.example.wagoapp.update.UpdateManager;

import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class CheckUpdateLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final UpdateManager updateManager;
    public final Function1 onError;
    public final Function4 onUpdateFound;
    public final Function0 onNoUpdate;

    public CheckUpdateLambda(UpdateManager updateManager, Function1 errorCallback, Function4 updateFoundCallback, Function0 noUpdateCallback, Continuation continuation) {
        // Arity 2 matches invoke's two arguments: the receiver and the continuation.
        super(2, continuation);
        this.updateManager = updateManager;
        this.onError = errorCallback;
        this.onUpdateFound = updateFoundCallback;
        this.onNoUpdate = noUpdateCallback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Returns a copy bound to the new continuation. The receiver argument is ignored.
        return new CheckUpdateLambda(this.updateManager, this.onError, this.onUpdateFound, this.onNoUpdate, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CheckUpdateLambda) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int versionCode;
        String stringBody;

        // Rethrows if the coroutine resumed with a failure. The body has no suspension points, so
        // it runs straight through on first entry.
        ResultKt.throwOnFailure(result);

        try {
            versionCode = this.updateManager.getCurrentVersionCode();
            Log.d("UpdateManager", "Current version code: " + versionCode);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // 10 second timeouts
            clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(10L, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            // A set update.check.url system property overrides the built-in URL. Values are
            // appended without encoding. Version code 12 gives a query ending in
            // "&versionCode=12".
            requestBuilder.url(System.getProperty("update.check.url", UpdateManager.UPDATE_CHECK_URL) + "?packageName=" + this.updateManager.context.getPackageName() + "&versionCode=" + versionCode);
            requestBuilder.method("GET", null);
            Response response = client.newCall(requestBuilder.build()).execute();
            int status = response.code();
            // Any status outside 200–299 is reported as an error. The response is closed here
            // because its body is never read.
            if (!(200 <= status && status < 300)) {
                response.close();
                this.onError.invoke("检查更新失败: HTTP " + status);
                return Unit.INSTANCE;
            }
            ResponseBody responseBody = response.body();
            stringBody = null;
            if (responseBody != null) {
                // string() reads the whole body and closes it
                stringBody = responseBody.string();
            }
            if (stringBody == null) {
                // A missing body becomes an empty string. JSONObject rejects that, so it ends in
                // the catch block as an error.
                stringBody = "";
            }
            Log.d("UpdateManager", "Update check response: " + stringBody);
            JSONObject jsonObject = new JSONObject(stringBody);
            // A missing or non-numeric code becomes -1, which falls through to the error branch.
            Number codeNumber = jsonObject.opt("code") instanceof Number ? (Number) jsonObject.opt("code") : null;
            int code = codeNumber == null ? -1 : codeNumber.intValue();
            // Both 0 and 200 count as success.
            if (code == 0 || code == 200) {
                boolean hasUpdate;
                Object resultValue = jsonObject.opt("result");
                JSONObject resultObject = resultValue instanceof JSONObject ? (JSONObject) resultValue : null;
                if (resultObject != null) {
                    // Fields are read from a nested "result" object when one is present, otherwise
                    // from the top level.
                    jsonObject = resultObject;
                }
                Object hasUpdateValue = jsonObject.opt("hasUpdate");
                if (JSONObject.NULL.equals(hasUpdateValue)) {
                    hasUpdate = false;
                } else if (hasUpdateValue instanceof Boolean) {
                    hasUpdate = (Boolean) hasUpdateValue;
                } else {
                    // getBoolean also accepts the strings "true" and "false" in any case. Any
                    // other value counts as no update.
                    try {
                        hasUpdate = jsonObject.getBoolean("hasUpdate");
                    } catch (Exception ignored) {
                        hasUpdate = false;
                    }
                }
                if (hasUpdate) {
                    Number versionCodeNumber = jsonObject.opt("versionCode") instanceof Number ? (Number) jsonObject.opt("versionCode") : null;
                    int latestVersionCode = versionCodeNumber == null ? 0 : versionCodeNumber.intValue();
                    String versionName = jsonObject.optString("versionName", "");
                    String downloadUrl = jsonObject.optString("downloadUrl", "");
                    String updateMessage = jsonObject.optString("updateMessage", "发现新版本，是否立即更新？");
                    // An update is reported only when the server's version is strictly newer and a
                    // download URL is given. With current 12, a latest of 12 or an empty
                    // downloadUrl leads to onNoUpdate. A missing versionCode reads as 0, so it is
                    // never newer than a positive current code.
                    if (latestVersionCode <= versionCode || downloadUrl.length() <= 0) {
                        this.onNoUpdate.invoke();
                    } else {
                        Log.d("UpdateManager", "Update available: " + versionName + " (" + latestVersionCode + ")");
                        this.onUpdateFound.invoke(latestVersionCode, versionName, downloadUrl, updateMessage);
                    }
                    return Unit.INSTANCE;
                }
                this.onNoUpdate.invoke();
                return Unit.INSTANCE;
            }
            // Uses the server's "message" when present, otherwise a fallback that includes the
            // code.
            String message = jsonObject.optString("message", "检查更新接口返回异常 (code=" + code + ")");
            this.onError.invoke(message);
            return Unit.INSTANCE;
        } catch (Exception e) {
            Log.e("UpdateManager", "Check update error", e);
            // A null exception message shows up as the text "null" in the callback string.
            this.onError.invoke("检查更新失败: " + e.getMessage());
            return Unit.INSTANCE;
        }
    }
}
