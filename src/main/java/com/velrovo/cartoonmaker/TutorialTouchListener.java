/*
 * Steps a tutorial pointer through five buttons of the single-frame screen, one step per touch.
 * Each step advances a shared index and finds the current button. The pointer image is moved to
 * sit centered above that button, and the matching help string is shown. Four views, v1 to v4, are
 * resized around the pointer's rectangle. The event then goes to the tutorial's onTouchEvent,
 * whose result is returned.
 */
package com.velrovo.cartoonmaker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class TutorialTouchListener implements View.OnTouchListener {
    final Tutorial_01 tutorial;

    TutorialTouchListener(Tutorial_01 tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int[] loc = new int[2];
        // Runs for every touch event, whatever its action. The index cycles from 0 to 4, so the
        // touch after 4 points at the play button again.
        if (++tutorial.index >= 5) tutorial.index = 0;
        // Each case gets the button's top-left corner in window coordinates and moves x to the
        // button's horizontal center.
        switch (tutorial.index) {
            case 0:
                tutorial.findViewById(R.id.buttonPlay).getLocationInWindow(loc);
                loc[0] += tutorial.findViewById(R.id.buttonPlay).getWidth() / 2;
                break;
            case 1:
                tutorial.findViewById(R.id.buttonImage).getLocationInWindow(loc);
                loc[0] += tutorial.findViewById(R.id.buttonImage).getWidth() / 2;
                break;
            case 2:
                tutorial.findViewById(R.id.buttonCamera).getLocationInWindow(loc);
                loc[0] += tutorial.findViewById(R.id.buttonCamera).getWidth() / 2;
                break;
            case 3:
                tutorial.findViewById(R.id.buttonFPS).getLocationInWindow(loc);
                loc[0] += tutorial.findViewById(R.id.buttonFPS).getWidth() / 2;
                break;
            case 4:
                tutorial.findViewById(R.id.buttonShare).getLocationInWindow(loc);
                loc[0] += tutorial.findViewById(R.id.buttonShare).getWidth() / 2;
                break;
        }
        // Centers the pointer over the target and puts its bottom edge on the target's top edge.
        // For example, a button at x 100, y 400 with width 80 gives a center of 140, so a 60 by 50
        // pointer lands at x 110, y 350.
        int tutorialX = loc[0] - tutorial.findViewById(R.id.img_tutorial).getWidth() / 2;
        int tutorialY = loc[1] - tutorial.findViewById(R.id.img_tutorial).getHeight();
        // The help array needs at least five entries, one for each index value.
        String[] helpStringArray = tutorial.getResources().getStringArray(R.array.help_array_single_frame);
        ((TextView) tutorial.findViewById(R.id.tv_help)).setText(helpStringArray[tutorial.index]);
        ((ImageView) tutorial.findViewById(R.id.img_tutorial)).setTranslationX(tutorialX);
        ((ImageView) tutorial.findViewById(R.id.img_tutorial)).setTranslationY(tutorialY);
        Tutorial_01.resizeView(tutorial, R.id.v1, tutorialX, tutorialY, tutorial.findViewById(R.id.img_tutorial).getWidth(), tutorial.findViewById(R.id.img_tutorial).getHeight());
        Tutorial_01.resizeView(tutorial, R.id.v2, tutorialX, tutorialY, tutorial.findViewById(R.id.img_tutorial).getWidth(), tutorial.findViewById(R.id.img_tutorial).getHeight());
        Tutorial_01.resizeView(tutorial, R.id.v3, tutorialX, tutorialY, tutorial.findViewById(R.id.img_tutorial).getWidth(), tutorial.findViewById(R.id.img_tutorial).getHeight());
        Tutorial_01.resizeView(tutorial, R.id.v4, tutorialX, tutorialY, tutorial.findViewById(R.id.img_tutorial).getWidth(), tutorial.findViewById(R.id.img_tutorial).getHeight());
        return tutorial.onTouchEvent(event);
    }
}
