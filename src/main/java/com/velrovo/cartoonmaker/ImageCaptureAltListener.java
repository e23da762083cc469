/*
 * Starts the camera to capture a new frame. It first creates an empty JPEG, named with the current
 * time in milliseconds, in the activity's frames folder. It records that path as pendingImagePath
 * and passes a FileProvider URI for the file as the capture output, using request code 2.
 */
package com.velrovo.cartoonmaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

class ImageCaptureAltListener implements DialogInterface.OnClickListener {
    final FrameSelectionModeListener owner;

    ImageCaptureAltListener(FrameSelectionModeListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File pictureFile = new File(owner.activity.framesPath,
                    "Frame" + System.currentTimeMillis() + ".jpg");
            pictureFile.createNewFile();
            owner.activity.pendingImagePath = pictureFile.getAbsolutePath();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(owner.activity, ImageUtils.PROVIDER_AUTHORITY, pictureFile)); // set the image file name
        }
        catch (Exception e) {
            // If any step fails, the path is cleared but the camera still launches, in that case
            // without an output file.
            owner.activity.pendingImagePath = null;
        }
        owner.activity.startActivityForResult(cameraIntent, 2);
    }
}
