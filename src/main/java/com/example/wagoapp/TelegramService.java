/*
 * Android Service whose onBind returns null, so clients cannot bind to it; it holds one static
 * companion instance.
 */
package com.example.wagoapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class TelegramService extends Service {
    // 日志TAG
    private static final String TAG = "TelegramService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final TelegramCompanion Companion = new TelegramCompanion();
}
