/*
 * Fills the editor from the database on resume: the current frame's row sets mainFrame's picture
 * and transform and replaces projectPath, the project row sets the background colour, and the
 * previous frame's row gives backFrame's picture.
 */
package com.velrovo.cartoonmaker;

import android.database.Cursor;
import android.widget.Toast;

import com.velrovo.cartoonmaker.storage.ProjectDatabase;

/**
 * Loads frame frameIndex into mainFrame and, if there is one, frame frameIndex-1 into backFrame.
 * Column 2 is the path, 3 the scale, 4 the rotation, and 5 and 6 the offsets. Any exception is
 * shown as a toast.
 */
class LoadProjectTask implements Runnable {

    final EditSingleFrameActivity activity;

    LoadProjectTask(EditSingleFrameActivity singleFrameActivity) {
        activity = singleFrameActivity;
    }

    @Override
    public void run() {
        try {
            Cursor cursor = CartoonList.database.queryImage(activity.frameIndex);

            // With no row, the editor keeps the path built in onCreate.
            if (cursor == null)
                return;
            if (cursor.isAfterLast()) {
                cursor.close();
                return;
            }
            // The stored transform applies to the untransformed _modif source; the plain path
            // holds the saved snapshot.
            activity.mainFrame.setImagePath(cursor.getString(2) + "_modif");
            activity.mainFrame.setOffset(cursor.getFloat(5), cursor.getFloat(6) );
            activity.mainFrame.setScale(cursor.getFloat(3));
            activity.mainFrame.setImageRotation(cursor.getFloat(4));

            activity.projectPath = cursor.getString(2);
            cursor.close();
            int colorLayer = CartoonList.database.getProject(ProjectDatabase.currentProjectId).backgroundColor;
            activity.mainFrame.backgroundColor = colorLayer;

            // Frame 0 has no previous frame for the back layer.
            if (activity.frameIndex <= 0)
                return;

            cursor =  CartoonList.database.queryImage(activity.frameIndex-1);

            if (cursor == null)
                return;
            if (cursor.isAfterLast()) {
                cursor.close();
                return;
            }
            // The back layer gets the previous frame's snapshot, whose transform is already drawn
            // in, so none is set.
            activity.backFrame.setImagePath(cursor.getString(2));
            cursor.close();
            activity.backFrame.backgroundColor = colorLayer;

        } catch (Exception e) {
            Toast toast = Toast.makeText(activity, "Error "+e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

    }

}
