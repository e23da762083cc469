/*
 * Writes ImageUtils.pendingBitmap to pendingPath as PNG at quality 100 and clears both; saveLater
 * fills them and posts this task. Errors are only printed.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

final class SaveBitmapTask implements Runnable {

    @Override
    public void run() {
        try {
            FileOutputStream cameraFile = new FileOutputStream(ImageUtils.pendingPath);
            ImageUtils.pendingBitmap.compress(Bitmap.CompressFormat.PNG, 100, cameraFile);
            cameraFile.close();
            ImageUtils.pendingBitmap = null;
            ImageUtils.pendingPath = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
