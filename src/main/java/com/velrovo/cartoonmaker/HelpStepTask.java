/*
 * Calls advanceHelp on the activity; help_click posts it 50 ms after showing the overlay.
 */
package com.velrovo.cartoonmaker;

class HelpStepTask implements Runnable {

    final EditSingleFrameActivity activity;

    HelpStepTask(EditSingleFrameActivity singleFrameActivity) {
        activity = singleFrameActivity;
    }

    @Override
    public void run() {
        activity.advanceHelp();
    }

}
