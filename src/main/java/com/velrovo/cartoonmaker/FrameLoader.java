/*
 * Runnable that imports the picture at the activity's selectedImageUri into the current frame
 * slot. It decodes the stream, scales the bitmap against the first frame view's size and saves it
 * as Frame<currentFrame>.jpg in the project folder. It then adds or updates the database entry and
 * reloads the frame views. Any exception along the way shows a toast with the frame index and the
 * message.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import java.io.InputStream;

class FrameLoader implements Runnable {

    final MainActivity activity;

    FrameLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputStream imageStream;
        try {
            imageStream = activity.getContentResolver().openInputStream(activity.selectedImageUri);
            String destFile = activity.projectPath + "/Frame" + activity.currentFrame + ".jpg";
            Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
            selectedImage = ImageUtils.scaleToFit(selectedImage, activity.frameViews[0].getWidth(), activity.frameViews[0].getHeight());
            int bmpHeight = selectedImage.getHeight();
            int bmpWidth = selectedImage.getWidth();
            // Only a successful save touches the database and the views; a failed save leaves both
            // as they were.
            if (ImageUtils.saveJpeg(selectedImage, destFile)) {
                // An index equal to the count is one past the last frame: with 3 images, index 3
                // appends, while 0 to 2 replace.
                if (activity.currentFrame == activity.database.getImageCount()) { // Si es nueva imagen (no reemplazamos una existente)
                    activity.database.addImage(activity.currentFrame, destFile, 1.0f, 0, 0, 0);
                } else { // Si estamos reemplazando una imagen existente
                    activity.database.updateImage(activity.currentFrame, destFile, 1.0f, 0, 0, 0);
                }
                activity.loadFrame(0, activity.currentFrame);
                activity.loadFrame(1, activity.currentFrame + 1);
                // View 2 holds the previous frame, so it is loaded and shown only when a previous
                // frame exists.
                if (activity.currentFrame > 0) {
                    activity.loadFrame(2, activity.currentFrame - 1);
                    activity.frameViews[2].setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            Toast.makeText(activity.context, "Index: " + activity.currentFrame + " Error: " + e.getMessage(), 500).show();
        }
    }
}
