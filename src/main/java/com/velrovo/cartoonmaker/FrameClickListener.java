/*
 * Opens the single-frame editor for a tapped frame, passing the frame's position as IMG_NUM and
 * also recording it in insertIndex.
 */
package com.velrovo.cartoonmaker;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class FrameClickListener implements AdapterView.OnItemClickListener {
    final EditFramesActivity owner;

    FrameClickListener(EditFramesActivity activity) {
        owner = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent openIntent = new Intent(owner.appContext,
                EditSingleFrameActivity.class);
        openIntent.putExtra("IMG_NUM", position);
        // The position is kept on the owner so that it is still at hand when the result for
        // request code 4 comes back.
        owner.insertIndex = position;
        openIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        owner.startActivityForResult(openIntent, 4);
    }
}
