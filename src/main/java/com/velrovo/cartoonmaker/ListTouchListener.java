/*
 * Records which project row the user pressed in the CartoonList on ACTION_DOWN only, storing the
 * adjusted position and that cartoon's title. It returns false, so the list still handles the
 * touch normally.
 */
package com.velrovo.cartoonmaker;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener
    implements android.view.View.OnTouchListener
{

    ListTouchListener(CartoonList cartoonlist)
    {
        list = cartoonlist;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // A position at or below 0, including outside any row (-1 gives -2), leaves
        // selectedProject unchanged.
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            // One is subtracted, so list position 1 maps to adapter cartoon 0.
            list.selectedPosition = list.getListView().pointToPosition((int)motionevent.getX(), (int)motionevent.getY()) - 1;
            if(list.selectedPosition >= 0)
                list.selectedProject = list.adapter.getCartoon(list.selectedPosition).title;
        }
        return false;
    }

    final CartoonList list;
}
