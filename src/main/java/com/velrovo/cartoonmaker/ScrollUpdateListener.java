/*
 * Animator update listener that turns an animated integer offset into vertical scrolling through
 * the frames. Crossing 0 or minus frame 0's height moves currentFrame by one, wraps the offset to
 * the other end and reloads the current and next frames. At the first frame or at the image count,
 * it cancels the animation instead. Frame 0, the separator and frame 1 are then placed from the
 * resulting offset.
 */
package com.velrovo.cartoonmaker;

import android.animation.ValueAnimator;

class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MainActivity activity;

    ScrollUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Integer val = (Integer) valueAnimator.getAnimatedValue();
        activity.scrollOffset = val;
        // A positive offset means scrolling past the top: with height 800, the offset wraps to
        // -800 and the previous frame becomes current.
        if (activity.scrollOffset > 0) {
            activity.scrollOffset = -activity.frameViews[0].getHeight();
            activity.currentFrame--;
            if (activity.currentFrame < 0) {
                activity.currentFrame = 0;
                activity.scrollOffset = 0;
                valueAnimator.cancel();

            } else {
                activity.slideNumber.setText(activity.currentFrame + 1 + "");
                activity.loadFrame(0, activity.currentFrame);
                activity.loadFrame(1, activity.currentFrame + 1);
            }
        } else if (activity.scrollOffset < -activity.frameViews[0].getHeight()) {
            activity.scrollOffset = 0; //Reset automático
            activity.currentFrame++;
            if (activity.currentFrame >= activity.database.getImageCount()) {
                activity.currentFrame = activity.database.getImageCount();
                activity.scrollOffset = -activity.frameViews[0].getHeight();
                valueAnimator.cancel();

            } else {
                activity.slideNumber.setText(activity.currentFrame + 1 + "");
                activity.loadFrame(0, activity.currentFrame);
                activity.loadFrame(1, activity.currentFrame + 1);
            }

        }
        //Desplazamos los Frames
        activity.frameViews[0].setY(activity.scrollOffset); //Frame de la imagen actual
        activity.separator.setY(activity.scrollOffset + activity.frameViews[0].getHeight());
        activity.frameViews[1].setY(activity.scrollOffset + activity.frameViews[0].getHeight() + activity.separator.getHeight()); //Frame de la imagen siguiente
    }
}
