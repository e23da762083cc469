/*
 * Turns vertical drags on the side strips into a scroll through the project's frames. The strips
 * move frameViews[0], the separator and frameViews[1] as one stack, using the scrollOffset field
 * held on the activity. A touch-down saves the shown frame's edits and starts tracking. Each move
 * shifts the stack and, once it passes a full frame height, steps currentFrame and reloads both
 * visible views. Lifting the finger hands the last per-event delta to MainActivity.snapToFrame,
 * which finishes the motion.
 */
package com.velrovo.cartoonmaker;

import android.view.MotionEvent;
import android.view.View;

class FrameTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    FrameTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
//				save offset at touch start
                activity.touchStartOffset = activity.scrollOffset;
//				save motion coordinates for calculating delta
                activity.lastTouchY = event.getY();
//				save motion coordinates for calculating velocity
                activity.previousTouchY = event.getY();
                // A new gesture starts with no flick, so a tap without a move stays on the frame.
                activity.touchDeltaY = 0;
                activity.touching = true;
                // Saves the zoom, offset and rotation before the drag can change currentFrame, so
                // edits are stored on the frame they were made on.
                activity.saveFrameState();
                activity.frameViews[2].setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_MOVE:
                // This is only the latest move's delta, not an average; snapToFrame treats it as
                // velocity, so a drag that pauses before release settles by position instead.
                activity.touchDeltaY = event.getY() - activity.previousTouchY;
                activity.previousTouchY = event.getY();

                activity.scrollOffset += (int) (event.getY() - activity.lastTouchY);
                activity.lastTouchY = event.getY();

                // scrollOffset runs from minus one frame height (next frame fully up) to 0
                // (current frame at top); crossing 0 wraps to the previous frame shown at -height,
                // e.g. height 800 and offset +5 give -800 with frame 3 becoming 2.
                if (activity.scrollOffset > 0) {
                    activity.scrollOffset = - activity.frameViews[0].getHeight();
                    --activity.currentFrame;
                    // Frame 0 has no predecessor, so the stack is pinned at offset 0 instead.
                    if (activity.currentFrame < 0) {
                        activity.currentFrame = 0;
                        activity.scrollOffset = 0;
                    }
                    activity.slideNumber.setText("" + (activity.currentFrame + 1) + "");
                    activity.loadFrame(0, activity.currentFrame);
                    activity.loadFrame(1, activity.currentFrame + 1);
                } else if (activity.scrollOffset < - activity.frameViews[0].getHeight()) {
                    activity.scrollOffset = 0;
                    ++activity.currentFrame;
                    // currentFrame may reach getImageCount(), the empty slot after the last image,
                    // but not beyond; there the stack stays pinned at -height.
                    if (activity.currentFrame > activity.database.getImageCount()) {
                        activity.currentFrame = activity.database.getImageCount();
                        activity.scrollOffset = - activity.frameViews[0].getHeight();
                    }
                    activity.slideNumber.setText("" + (activity.currentFrame + 1) + "");
                    activity.loadFrame(0, activity.currentFrame);
                    activity.loadFrame(1, activity.currentFrame + 1);
                }
                activity.frameViews[0].setY(activity.scrollOffset);
                activity.separator.setY(activity.scrollOffset + activity.frameViews[0].getHeight());
                activity.frameViews[1].setY(activity.scrollOffset + activity.frameViews[0].getHeight()
                        + activity.separator.getHeight());
                break;
            case MotionEvent.ACTION_UP:
                MainActivity.snapToFrame (activity, activity.touchDeltaY);
                break;
        }
        // Returning true claims the gesture so the later MOVE and UP events are delivered here.
        return true;
    }
}
