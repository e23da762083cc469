package com.velrovo.cartoonmaker;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velrovo.cartoonmaker.storage.ProjectDatabase;

import java.io.File;

/**
 * Removes the current slide and shifts every later file down one place so the names stay in
 * sequence.
 */
class DeleteSlideListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DeleteSlideListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String path = activity.database.getImagePath(activity.currentFrame);
        if (path != null) {
            File file = new File(path);
            File thumb = new File(path.replace(".jpg", "_modif.jpg"));
            file.delete();
            thumb.delete();
        }
        // Goes upward from the deleted slot so each file j+1 moves onto a path already vacated.
        // Example: deleting 2 of 5 moves 3 to 2, then 4 to 3. Each slot's own path is read before
        // the row of the slot after it is pointed at that path.
        String nextPath = activity.database.getImagePath(activity.currentFrame);
        for (int j = activity.currentFrame; j < activity.database.getImageCount() - 1; j++) {
            String actualPath = nextPath;
            nextPath = activity.database.getImagePath(j + 1);
            if (actualPath != null) {
                String newPath = nextPath;
                if (newPath != null) {
                    File file = new File(newPath);
                    File thumb = new File(newPath.replace(".jpg", "_modif.jpg"));
                    file.renameTo(new File(actualPath));
                    thumb.renameTo(new File(actualPath.replace(".jpg", "_modif.jpg")));
                    // The row follows its picture to the path it was renamed to.
                    ContentValues values = new ContentValues();
                    values.put("img_path", actualPath);
                    activity.database.getWritableDatabase().update("db_cartoons", values, "img_num=? and proj_id=?",
                            new String[]{"" + (j + 1), "" + ProjectDatabase.currentProjectId});
                }
            }
        }
        // Runs after the renames because the loop reads paths from the database rows.
        activity.database.deleteImage(activity.currentFrame, true);
        // Steps back one slide, but not before the first. The check below caps the index at the
        // image count.
        if (activity.currentFrame > 0)
            activity.currentFrame--;
        if (activity.currentFrame > activity.database.getImageCount()) {
            activity.currentFrame = activity.database.getImageCount();
        }
        activity.slideNumber.setText(activity.currentFrame + 1 + "");
        activity.loadFrame(0, activity.currentFrame);
        activity.loadFrame(1, activity.currentFrame + 1);
        // Frame 0 has no previous image to put in view 2.
        if (activity.currentFrame != 0) {
            activity.loadFrame(2, activity.currentFrame - 1);
        }
        Toast.makeText(activity.context, "Diapositiva eliminada", Toast.LENGTH_SHORT).show();
    }
}
