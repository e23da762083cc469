/*
 * Runnable that moves frame view 2 back to frame view 0's y position, clears its locked flag and
 * reloads the current and next frames.
 */
package com.velrovo.cartoonmaker;

class SlideResetter implements Runnable {
    final MainActivity activity;

    SlideResetter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.frameViews[2].setY(activity.frameViews[0].getY());
        activity.frameViews[2].locked = false;
        activity.loadFrame(0, activity.currentFrame);
        activity.loadFrame(1, activity.currentFrame + 1);
    }
}
