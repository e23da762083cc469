/*
 * Runs on the UI thread and sets the progress image to the frame resource the animator resolved.
 * It reads frameResId when it runs, not when it was posted.
 */
package com.velrovo.cartoonmaker;

class FrameImageUpdater implements Runnable {
    final FilmRollAnimator animator;

    FrameImageUpdater(FilmRollAnimator filmRollAnimator) {
        this.animator = filmRollAnimator;
    }

    public void run() {
        this.animator.exporter.activity.progressImage.setImageResource(this.animator.exporter.frameResId);
    }
}
