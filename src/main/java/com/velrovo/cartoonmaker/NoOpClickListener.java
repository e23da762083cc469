/*
 * Dialog click handler whose onClick does nothing; the constructor ignores its activity argument.
 */
package com.velrovo.cartoonmaker;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //No acción
    }

}
