package com.example.wagoapp;

/**
 * Action 0 opens the Telegram intent path of initializeApp. Any other value runs that of
 * initializeWebViewOnly. Both receive the strings in constructor order.
 */
public final class InitRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final String firstArg;
    public final String secondArg;
    public final String thirdArg;
    public final String fourthArg;

    public InitRunnable(MainActivity mainActivity, String str, String str2, String str3, String str4, int i) {
        this.action = i;
        this.activity = mainActivity;
        this.firstArg = str;
        this.secondArg = str2;
        this.thirdArg = str3;
        this.fourthArg = str4;
    }

    @Override
    public final void run() {
        int action = this.action;
        String str = this.secondArg;
        String str2 = this.firstArg;
        MainActivity mainActivity = this.activity;
        String str3 = this.fourthArg;
        String str4 = this.thirdArg;
        // The local names are shuffled: the first, second and fourth strings pass as intentUrl,
        // message and intentUrlAlt; the third (entityId) is not passed on.
        switch (action) {
            case 0:
                TelegramIntentsKt.openTelegramIntent(mainActivity, str2, str, str3);
                break;
            default:
                TelegramIntentsKt.openTelegramIntent(mainActivity, str2, str, str3);
                break;
        }
    }
}
