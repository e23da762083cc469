/*
 * Wraps the owner's updateTutorialPosition call in a Runnable so that it can be posted or
 * scheduled.
 */
package com.velrovo.cartoonmaker;

class RefreshRunnable implements Runnable {
    final EditFramesActivity owner;

    RefreshRunnable(EditFramesActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        owner.updateTutorialPosition();
    }
}
