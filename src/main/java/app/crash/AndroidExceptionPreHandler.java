package app.crash;

import android.os.Build;

import e4.o_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import o3.a_2;
import o3.i_2;

public final class AndroidExceptionPreHandler extends a_2 implements o_2 {
    // holds this object until the pre-handler lookup has been done, then the found method or null
    private volatile Object _preHandler;

    public AndroidExceptionPreHandler() {
        super(x2.b_2.t);
        this._preHandler = this;
    }

    // On API 26 and 27, passes the exception to the thread's uncaught exception pre-handler
    public void H(i_2 context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Object objInvoke;
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Object obj = this._preHandler;
        Method method = null;
        if (obj != this) {
            method = (Method) obj;
        } else {
            try {
                Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                    method = declaredMethod;
                }
            } catch (Throwable unused) {
                method = null;
            }
            this._preHandler = method;
        }
        if (method != null) {
            objInvoke = method.invoke(null, new Object[0]);
        } else {
            objInvoke = null;
        }
        if (!(objInvoke instanceof Thread.UncaughtExceptionHandler)) {
            objInvoke = null;
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) objInvoke;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
        }
    }
}
