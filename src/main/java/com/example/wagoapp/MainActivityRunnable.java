package com.example.wagoapp;

/**
 * The action code selects the page to load: 0 the remote index, 1 the Go server index, 2 the
 * remote frontend, and any other value the Go server page.
 */
public final class MainActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int action = this.action;
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                MainActivity.loadRemoteIndex(activity);
                return;
            case 1:
                MainActivity.loadGoServerIndex(activity);
                return;
            case 2:
                MainActivity.loadRemoteFrontend(activity);
                return;
            default:
                MainActivity.loadGoServerPage(activity);
                return;
        }
    }
}
