/*
 * Imports a picked image as the current frame: it decodes the URI, scales it to cover 375 by 600,
 * and writes it as JPEG twice, at a new Frame<millis> path that becomes projectPath and at that
 * path plus _modif, which mainFrame shows. The frame's row is reset to scale 1 with no rotation or
 * offset, added if the update reports none, and a SaveFrameTask saves 100 ms later. Any exception
 * ends in a toast.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.InputStream;

class ImportImageTask implements Runnable {

    final EditSingleFrameActivity activity;
    final Uri uri;

    ImportImageTask(EditSingleFrameActivity singleFrameActivity, Uri importUri) {
        activity = singleFrameActivity;
        uri = importUri;
    }

    @Override
    public void run() {
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(uri);
            long currentTime = System.currentTimeMillis();
            activity.projectPath = activity.framesDir + "/Frame" + currentTime;

            Bitmap decoded = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // Example: 750 by 1500 gives ratios 2 and 2.5; dividing by the smaller yields 375 by
            // 750. An undecodable stream gives null here and ends in the toast.
            Bitmap bitmap = ImageUtils.scaleToFit(decoded, 375F, 600F);
            int bHeight = bitmap.getHeight();
            int bWidth = bitmap.getWidth();
            boolean success = ImageUtils.saveJpeg(bitmap, activity.projectPath);
            // A failed compress stops before the frame or database is touched.
            if (!success)
                return;
            String path = activity.framesDir + "/Frame" + currentTime + "_modif";
            success = ImageUtils.saveJpeg(bitmap, path);
            activity.mainFrame.setImagePath(path);
            boolean frameExists = CartoonList.database.updateImage(activity.frameIndex, activity.projectPath, 1.0F, 0.0F, 0.0F, 0.0F);
            if (!frameExists) {
                CartoonList.database.addImage(activity.frameIndex, activity.projectPath, 1.0F, 0.0F, 0.0F, 0.0F);
            }
            activity.mainFrame.postDelayed(new SaveFrameTask(this), 100);

        } catch (Exception e) {
            Toast toast = Toast.makeText(activity.context, "Index: " + activity.frameIndex + " Error: " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

    }

}
