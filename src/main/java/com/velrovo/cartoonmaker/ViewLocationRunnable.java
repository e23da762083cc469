/*
 * Posted after layout, this positions the help tutorial at a view's horizontal centre in window
 * coordinates. At help step 7 it skips positioning. Either way it sets helpEnabled to true.
 */
package com.velrovo.cartoonmaker;

import android.view.View;

class ViewLocationRunnable implements Runnable {
    final EditSingleFrameActivity activity;

        final View view;

    ViewLocationRunnable(EditSingleFrameActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        if (this.activity.helpStep == 7) {
            this.activity.helpEnabled = true;
            return;
        }
        int[] locationRef = new int[2];
        this.view.getLocationInWindow(locationRef);
        int x = locationRef[0];
        // getLocationInWindow gives the top-left corner, so a view at x 100 and 60 wide points at
        // 130; y stays the top edge.
        locationRef[0] = x + (this.view.getWidth() / 2);
        this.activity.positionTutorial(locationRef);
        this.activity.helpEnabled = true;
    }
}
