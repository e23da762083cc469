/*
 * Dialog click handler that deletes the current frame's picture file and its "_modif" companion,
 * removes the frame through deleteImage(..., false), caps currentFrame at the image count, then
 * refreshes the slide number and reloads the current and next frame views.
 */
package com.velrovo.cartoonmaker;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

class DeleteImageListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DeleteImageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String path = activity.database.getImagePath(activity.currentFrame);
        if (path != null) {
            File file = new File(path);
            // The companion path swaps ".jpg" for "_modif.jpg", e.g. /p/Frame2.jpg becomes
            // /p/Frame2_modif.jpg.
            File thumb = new File(path.replace(".jpg", "_modif.jpg"));
            file.delete();
            thumb.delete();
        }
        activity.database.deleteImage(activity.currentFrame, false);
        if (activity.currentFrame > activity.database.getImageCount()) {
            activity.currentFrame = activity.database.getImageCount();
        }
        // currentFrame is zero-based, so frame 0 shows as slide 1.
        activity.slideNumber.setText(activity.currentFrame + 1 + "");
        activity.loadFrame(0, activity.currentFrame);
        activity.loadFrame(1, activity.currentFrame + 1);
        Toast.makeText(activity.context, "Imagen eliminada", Toast.LENGTH_SHORT).show();
    }
}
