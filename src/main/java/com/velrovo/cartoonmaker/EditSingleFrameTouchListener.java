/*
 * Advances the activity's help tutorial one step on each touch-down and returns true for every
 * event, so the touched view never receives taps, moves or releases.
 */
package com.velrovo.cartoonmaker;

import android.view.MotionEvent;
import android.view.View;

class EditSingleFrameTouchListener implements View.OnTouchListener {
    final EditSingleFrameActivity activity;

    EditSingleFrameTouchListener(EditSingleFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.helpStep++;
            this.activity.advanceHelp();
        }
        return true;
    }
}
