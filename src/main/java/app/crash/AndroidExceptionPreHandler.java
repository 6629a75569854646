/*
 * Forwards a coroutine's uncaught exception to Thread's uncaught-exception pre-handler, but only
 * on API 26 and 27. The handler method is found through reflection once. Until then _preHandler
 * holds this object as a marker that no lookup has happened. After the lookup it caches the found
 * Method or null, so later calls skip reflection.
 */
package app.crash;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class AndroidExceptionPreHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // holds this object until the pre-handler lookup has been done, then the found method or null
    private volatile Object _preHandler;

    public AndroidExceptionPreHandler() {
        // Registering under CoroutineExceptionHandler.Key is what lets coroutine code find this
        // element when it looks up an exception handler in a context.
        super(CoroutineExceptionHandler.Key);
        // Using this object as the marker frees null to mean "looked up, nothing usable found".
        this._preHandler = this;
    }

    // On API 26 and 27, passes the exception to the thread's uncaught exception pre-handler
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        Object objInvoke;
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Object obj = this._preHandler;
        Method method = null;
        // Any value other than the marker is a finished lookup result, which may be null.
        if (obj != this) {
            method = (Method) obj;
        } else {
            try {
                Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                // Only a public static method is kept, because it is invoked below with a null
                // receiver.
                if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                    method = declaredMethod;
                }
            } catch (Throwable unused) {
                method = null;
            }
            // A null result is cached too. Two threads racing here each do the same lookup and
            // store an equal result.
            this._preHandler = method;
        }
        if (method != null) {
            try {
                objInvoke = method.invoke(null, new Object[0]);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        } else {
            objInvoke = null;
        }
        // A null return, or a value of any other type, is dropped, so only a real handler gets the
        // exception.
        if (!(objInvoke instanceof Thread.UncaughtExceptionHandler)) {
            objInvoke = null;
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) objInvoke;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
        }
    }
}
