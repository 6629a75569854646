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

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class CheckUpdateLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final /* synthetic */ UpdateManager updateManager;
    public final /* synthetic */ Function1 onError;
    public final /* synthetic */ Function4 onUpdateFound;
    public final /* synthetic */ Function0 onNoUpdate;

    public CheckUpdateLambda(UpdateManager updateManager, Function1 errorCallback, Function4 updateFoundCallback, Function0 noUpdateCallback, Continuation continuation) {
        super(2, continuation);
        this.updateManager = updateManager;
        this.onError = errorCallback;
        this.onUpdateFound = updateFoundCallback;
        this.onNoUpdate = noUpdateCallback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CheckUpdateLambda(this.updateManager, this.onError, this.onUpdateFound, this.onNoUpdate, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CheckUpdateLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int versionCode;
        String stringBody;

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
            requestBuilder.url(System.getProperty("update.check.url", UpdateManager.UPDATE_CHECK_URL) + "?packageName=" + this.updateManager.context.getPackageName() + "&versionCode=" + versionCode);
            requestBuilder.method("GET", null);
            Response execute = client.newCall(requestBuilder.build()).execute();
            int i = execute.code();
            if (!(200 <= i && i < 300)) {
                execute.close();
                this.onError.invoke("检查更新失败: HTTP " + i);
                return Unit.INSTANCE;
            }
            ResponseBody responseBody = execute.body();
            stringBody = null;
            if (responseBody != null) {
                // string() reads the whole body and closes it
                stringBody = responseBody.string();
            }
            if (stringBody == null) {
                stringBody = "";
            }
            Log.d("UpdateManager", "Update check response: " + stringBody);
            JSONObject jsonObject = new JSONObject(stringBody);
            Number number2 = jsonObject.opt("code") instanceof Number ? (Number) jsonObject.opt("code") : null;
            int intValue = number2 == null ? -1 : number2.intValue();
            if (intValue == 0 || intValue == 200) {
                boolean hasUpdate;
                Object obj = jsonObject.opt("result");
                JSONObject jsonObject2 = obj instanceof JSONObject ? (JSONObject) obj : null;
                if (jsonObject2 != null) {
                    jsonObject = jsonObject2;
                }
                Object opt = jsonObject.opt("hasUpdate");
                if (JSONObject.NULL.equals(opt)) {
                    hasUpdate = false;
                } else if (opt instanceof Boolean) {
                    hasUpdate = (Boolean) opt;
                } else {
                    try {
                        hasUpdate = jsonObject.getBoolean("hasUpdate");
                    } catch (Exception ignored) {
                        hasUpdate = false;
                    }
                }
                Function0 function0 = this.onNoUpdate;
                if (hasUpdate) {
                    Number number3 = jsonObject.opt("versionCode") instanceof Number ? (Number) jsonObject.opt("versionCode") : null;
                    int intValue2 = number3 == null ? 0 : number3.intValue();
                    String string = jsonObject.optString("versionName", "");
                    String downloadUrl = jsonObject.optString("downloadUrl", "");
                    String optString2 = jsonObject.optString("updateMessage", "发现新版本，是否立即更新？");
                    if (intValue2 <= versionCode || downloadUrl.length() <= 0) {
                        function0.invoke();
                    } else {
                        Log.d("UpdateManager", "Update available: " + string + " (" + intValue2 + ")");
                        this.onUpdateFound.invoke(new Integer(intValue2), string, downloadUrl, optString2);
                    }
                    return Unit.INSTANCE;
                }
                function0.invoke();
                return Unit.INSTANCE;
            }
            String optString = jsonObject.optString("message", "检查更新接口返回异常 (code=" + intValue + ")");
            this.onError.invoke(optString);
            return Unit.INSTANCE;
        } catch (Exception e) {
            Log.e("UpdateManager", "Check update error", e);
            this.onError.invoke("检查更新失败: " + e.getMessage());
            return Unit.INSTANCE;
        }
    }
}
