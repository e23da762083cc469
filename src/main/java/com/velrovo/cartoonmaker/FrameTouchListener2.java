/*
 * On each finger-down, advances the owner's help step by one and repositions the tutorial. It
 * returns true for every event, so the view's own touch handling never runs.
 */
package com.velrovo.cartoonmaker;

import android.view.MotionEvent;
import android.view.View;

class FrameTouchListener2 implements View.OnTouchListener {
    final EditFramesActivity owner;

    FrameTouchListener2(EditFramesActivity activity) {
        owner = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.helpStep += 1;
                owner.updateTutorialPosition();
                break;
        }
        return true;
    }
}
