/*
 * Shows one intro image per call and re-posts itself on the activity's handler every frameDelay
 * ms. Every framesPerSecond images, one second is taken off countdownSeconds. When that reaches
 * zero, it opens CartoonList and finishes the intro activity.
 */
package com.velrovo.cartoonmaker;

import android.content.Intent;
import android.widget.ImageView;

class IntroAnimRunner implements Runnable {
    final IntroActivity activity;

    IntroAnimRunner(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ImageView intro = (ImageView) activity.findViewById(R.id.iv_intro_anim);
        intro.setImageResource(activity.frameIds[activity.frameCursor]);

        if (++activity.frameCursor % activity.framesPerSecond == 0)
            --activity.countdownSeconds;

        if (activity.countdownSeconds > 0) {
            activity.frameTask = this;
            activity.handler.postDelayed (this, activity.frameDelay);
        } else {
//				the intro is over: open the cartoon list
            Intent openList = new Intent(activity.context, CartoonList.class);
            activity.startActivity(openList);
            activity.finish();
        }
    }
}
