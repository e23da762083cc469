/*
 * Turns a camera capture into the current frame: it decodes the file at cameraPath, already
 * renamed without .jpg, writes it unscaled as JPEG to the given _modif path, makes cameraPath the
 * projectPath and resets the row to the identity transform, adding it if needed. A
 * SaveCapturedTask saves 100 ms later; any exception shows a toast.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

class ProcessCapturedTask implements Runnable {

    final EditSingleFrameActivity activity;
    final String path;

    ProcessCapturedTask(EditSingleFrameActivity singleFrameActivity, String capturedPath) {
        activity = singleFrameActivity;
        path = capturedPath;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(activity.cameraPath);

            boolean success = ImageUtils.saveJpeg(bitmap, path);

            activity.projectPath = activity.cameraPath;

            activity.mainFrame.setImagePath(path);

            boolean frameExists = CartoonList.database.updateImage(activity.frameIndex, activity.projectPath, 1.0F, 0.0F, 0.0F, 0.0F);

            if (!frameExists)
                CartoonList.database.addImage(activity.frameIndex, activity.projectPath, 1.0F, 0.0F, 0.0F, 0.0F);

            activity.mainFrame.postDelayed(new SaveCapturedTask(this), 100);


        } catch (Exception e) {
            Toast toast = Toast.makeText(activity.context, "Index: " + activity.frameIndex + " Error: " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

    }

}
