/*
 * Acts as a dialog button handler that starts the system image picker from the owner's activity.
 */
package com.velrovo.cartoonmaker;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the gallery for an insert before or after the selected frame. The selection listener has
 * already set insertIndex.
 */
class GalleryInsertListener implements DialogInterface.OnClickListener {
    final FrameSelectionModeListener owner;

    GalleryInsertListener(FrameSelectionModeListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chosen image returns through the activity's onActivityResult() with request code 1;
        // which button was pressed does not matter.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        owner.activity.startActivityForResult(intent, 1);
    }
}
