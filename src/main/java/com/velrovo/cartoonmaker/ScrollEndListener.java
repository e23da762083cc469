/*
 * Animator listener that settles the slide view when a scroll animation ends; the start, cancel
 * and repeat callbacks do nothing. It adopts targetIndex as the current frame when the index lies
 * between 0 and the image count, inclusive. It then reloads the current and next frames, resets
 * scrollOffset to 0 and stacks frame 0, the separator and frame 1 from the top. The previous-frame
 * view is shown only for frames strictly between the first and the count.
 */
package com.velrovo.cartoonmaker;

import android.animation.Animator;
import android.view.View;

class ScrollEndListener implements Animator.AnimatorListener {
    final MainActivity activity;

    ScrollEndListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        //Setea el número de slide y activa/desactiva el frame 2
        //Si hay un índice de destino válido, lo usa como imagen actual
        if (activity.targetIndex >= 0 && activity.targetIndex <= activity.database.getImageCount()) {
            activity.currentFrame = activity.targetIndex;
        }
        activity.database.getImageCount();
        activity.slideNumber.setText(activity.currentFrame + 1 + "");
        activity.loadFrame(0, activity.currentFrame);
        activity.loadFrame(1, activity.currentFrame + 1);
        activity.scrollOffset = 0;
        //Desplazamos los Frames
        activity.frameViews[0].setY(activity.scrollOffset); //Imagen actual
        activity.separator.setY(activity.scrollOffset + activity.frameViews[0].getHeight());
        // Frame 1 sits right below frame 0 and the separator; e.g. heights 800 and 4 put it at y
        // 804.
        activity.frameViews[1].setY(activity.scrollOffset + activity.frameViews[0].getHeight() + activity.separator.getHeight()); //Imagen siguiente
        if (activity.currentFrame > 0 && activity.currentFrame < activity.database.getImageCount()) {
            activity.loadFrame(2, activity.currentFrame - 1); //Imagen anterior
            activity.frameViews[2].setVisibility(View.VISIBLE);
        } else {
            activity.frameViews[2].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
