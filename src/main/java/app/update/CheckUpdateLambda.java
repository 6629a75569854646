package app.update;

import android.util.Log;

import com.example.wagoapp.update.UpdateManager;

import i4.a0_2;
import i4.b0_2;
import i4.c0_2;
import i4.v_2;
import i4.w_2;
import i4.y_2;

import java.util.concurrent.TimeUnit;

import l3.g_2;

import m4.i_2;

import o3.e_2;

import q3.f_2;

import v4.h_2;

import w3.a_2;
import w3.l_2;
import w3.p_2;
import w3.r_2;

import x4.c_2;

public final class CheckUpdateLambda extends f_2 implements p_2 {
    public final /* synthetic */ UpdateManager updateManager;
    public final /* synthetic */ l_2 onError;
    public final /* synthetic */ r_2 onUpdateFound;
    public final /* synthetic */ a_2 onNoUpdate;

    public CheckUpdateLambda(UpdateManager updateManager, l_2 errorCallback, r_2 updateFoundCallback, a_2 noUpdateCallback, e_2 continuation) {
        super(continuation);
        this.updateManager = updateManager;
        this.onError = errorCallback;
        this.onUpdateFound = updateFoundCallback;
        this.onNoUpdate = noUpdateCallback;
    }

    @Override
    public final e_2 create(Object obj, e_2 continuation) {
        return new CheckUpdateLambda(this.updateManager, this.onError, this.onUpdateFound, this.onNoUpdate, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CheckUpdateLambda) create((e4.p_2) obj, (e_2) obj2)).invokeSuspend(g_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int versionCode;
        String stringBody;

        l3.e_2.F(result);

        try {
            versionCode = this.updateManager.getCurrentVersionCode();
            Log.d("UpdateManager", "Current version code: " + versionCode);
            v_2 clientBuilder = new v_2();
            // 10 second timeouts
            clientBuilder.x = j4.b_2.b("timeout", 10L, TimeUnit.SECONDS);
            clientBuilder.y = j4.b_2.b("timeout", 10L, TimeUnit.SECONDS);
            w_2 client = new w_2(clientBuilder);
            y_2 requestBuilder = new y_2();
            requestBuilder.d("https://api.updates.example/v1/app/check-update?packageName=" + this.updateManager.context.getPackageName() + "&versionCode=" + versionCode);
            requestBuilder.c("GET", null);
            a0_2 execute = new i_2(client, requestBuilder.a(), false).e();
            int i = execute.r;
            if (!(200 <= i && i < 300)) {
                this.onError.invoke("检查更新失败: HTTP " + i);
                return g_2.a;
            }
            c0_2 responseBody = execute.u;
            stringBody = null;
            if (responseBody != null) {
                h_2 bufferedSource = ((b0_2) responseBody).q;
                try {
                    stringBody = bufferedSource.E(j4.b_2.s(bufferedSource, responseBody.a()));
                } catch (Throwable th) {
                    // close the source, passing on the failure that ended the read
                    a3.b_2.q(bufferedSource, th);
                    throw th;
                }
                a3.b_2.q(bufferedSource, null);
            }
            if (stringBody == null) {
                stringBody = "";
            }
            Log.d("UpdateManager", "Update check response: " + stringBody);
            c_2 jsonObject = new c_2(stringBody);
            Number number2 = jsonObject.g("code");
            int intValue = number2 == null ? -1 : number2.intValue();
            if (intValue == 0 || intValue == 200) {
                boolean hasUpdate;
                Object obj = jsonObject.f("result");
                c_2 jsonObject2 = obj instanceof c_2 ? (c_2) obj : null;
                if (jsonObject2 != null) {
                    jsonObject = jsonObject2;
                }
                Object opt = jsonObject.f("hasUpdate");
                if (c_2.c.equals(opt)) {
                    hasUpdate = false;
                } else if (opt instanceof Boolean) {
                    hasUpdate = (Boolean) opt;
                } else {
                    try {
                        hasUpdate = jsonObject.d();
                    } catch (Exception ignored) {
                        hasUpdate = false;
                    }
                }
                a_2 function0 = this.onNoUpdate;
                if (hasUpdate) {
                    Number number3 = jsonObject.g("versionCode");
                    int intValue2 = number3 == null ? 0 : number3.intValue();
                    String string = jsonObject.h("versionName", "");
                    String downloadUrl = jsonObject.h("downloadUrl", "");
                    String optString2 = jsonObject.h("updateMessage", "发现新版本，是否立即更新？");
                    if (intValue2 <= versionCode || downloadUrl.length() <= 0) {
                        function0.invoke();
                    } else {
                        Log.d("UpdateManager", "Update available: " + string + " (" + intValue2 + ")");
                        this.onUpdateFound.invoke(new Integer(intValue2), string, downloadUrl, optString2);
                    }
                    return g_2.a;
                }
                function0.invoke();
                return g_2.a;
            }
            String optString = jsonObject.h("message", "检查更新接口返回异常 (code=" + intValue + ")");
            this.onError.invoke(optString);
            return g_2.a;
        } catch (Exception e) {
            Log.e("UpdateManager", "Check update error", e);
            this.onError.invoke("检查更新失败: " + e.getMessage());
            return g_2.a;
        }
    }
}
