/*
 * Defers one of four MainActivity page loads, chosen by an action code, so the load runs whenever
 * the Runnable is executed.
 */
package com.example.wagoapp;

public final class MainActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Codes 0 to 2 each pick a specific load. Any other value, including a negative one, loads
        // the Go server page.
        switch (this.action) {
            case 0:
                MainActivity.loadRemoteIndex(this.activity);
                return;
            case 1:
                MainActivity.loadGoServerIndex(this.activity);
                return;
            case 2:
                MainActivity.loadRemoteFrontend(this.activity);
                return;
            default:
                MainActivity.loadGoServerPage(this.activity);
                return;
        }
    }
}
