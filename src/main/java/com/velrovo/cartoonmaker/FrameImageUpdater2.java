/*
 * Runs on the UI thread to show the film-roll resource id chosen by FilmRollAnimator2 in the
 * activity's progress image.
 */
package com.velrovo.cartoonmaker;

class FrameImageUpdater2 implements Runnable
{

    FrameImageUpdater2(FilmRollAnimator2 animator)
    {
        this.animator = animator;
    }

    public void run()
    {
        animator.task.activity.progressImage.setImageResource(animator.task.frameResId);
    }

    final FilmRollAnimator2 animator;
}
