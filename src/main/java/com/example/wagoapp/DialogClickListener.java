/*
 * Forwards each dialog button click, with its button code, to MainActivity.dismissDialog.
 */
package com.example.wagoapp;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.dismissDialog(dialog, which);
    }
}
