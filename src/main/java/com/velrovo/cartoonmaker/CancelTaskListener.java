/*
 * Dialog click handler that calls cancel(true) on the export task it holds and then dismisses the
 * clicked dialog; the constructor keeps only the task, not the activity.
 */
package com.velrovo.cartoonmaker;

import android.content.DialogInterface;

class CancelTaskListener implements DialogInterface.OnClickListener {

    final GifExportTask task;

    CancelTaskListener(MainActivity activity, GifExportTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        task.cancel(true);
        dialogInterface.dismiss();
    }

}
