package com.example.wagoapp;

/**
 * Action 0 opens the Telegram intent path of initializeApp. Any other value runs that of
 * initializeWebViewOnly. Both pass intentUrl, message and intentUrlAlt; entityId is not passed on.
 */
public final class InitRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final String intentUrl;
    public final String message;
    public final String entityId;
    public final String intentUrlAlt;

    public InitRunnable(MainActivity activity, String intentUrl, String message, String entityId, String intentUrlAlt, int action) {
        this.action = action;
        this.activity = activity;
        this.intentUrl = intentUrl;
        this.message = message;
        this.entityId = entityId;
        this.intentUrlAlt = intentUrlAlt;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                TelegramIntentsKt.openTelegramIntent(this.activity, this.intentUrl, this.message, this.intentUrlAlt);
                break;
            default:
                TelegramIntentsKt.openTelegramIntent(this.activity, this.intentUrl, this.message, this.intentUrlAlt);
                break;
        }
    }
}
