/*
 * Runnable that, when run, calls animateMenu(true) on the activity it was built with.
 */
package com.velrovo.cartoonmaker;

class AnimationStarter implements Runnable {
    final MainActivity activity;

    AnimationStarter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.animateMenu(true);
    }
}
