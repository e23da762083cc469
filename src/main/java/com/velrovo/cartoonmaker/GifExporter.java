/*
 * Exports the project's frames as a GIF on a background thread. doInBackground takes the output
 * path, deletes any old file, and writes encodeFrames' bytes to a stream opened by PicturesFolder.
 * encodeFrames reads the frame rate and frame paths from CartoonList.database and publishes
 * progress for each frame, which onProgressUpdate shows. onPostExecute dismisses the dialog, then
 * opens the GIF in a viewer or shows an error toast. outputPath is shared with FilmRollAnimator,
 * whose loop runs while it is non-empty.
 */
package com.velrovo.cartoonmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

public class GifExporter extends AsyncTask {
    final EditFramesActivity activity;
    String outputPath = "";
    int frameResId;
    int frameIndex = 1;


    public byte[] encodeFrames()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();

        encoder.start(bos);

        // Delay is 100 divided by fps, truncated: 10 fps gives 10 and 12 fps gives 8. At 0 fps the
        // encoder's own delay stays.
        float fps = CartoonList.database.getFrameRate();

        if (fps != 0)
            encoder.delay = (int)(100 / fps);

        encoder.repeat = 0;
        int frameIndex;

        // Frames are fetched by index from 0 to frameCount - 1.
        int frameCount = CartoonList.database.countImages(false);
        for (frameIndex = 0; frameIndex < frameCount; frameIndex++) {
            String imagePath = CartoonList.database.getImagePath(frameIndex);
            // The frame as edited, as the list shows it: the stored picture, or for "a/f1.jpg" its
            // "a/f1_modif.jpg" snapshot.
            imagePath = imagePath.replace(".jpg", "_modif.jpg");

            // Progress is published before decoding, so the first update reads frame 1 of
            // frameCount.
            publishProgress(new Integer[]{frameIndex, frameCount});
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            encoder.addFrame(bmp);

            // Cancellation is checked after each frame. Returning null means doInBackground hands
            // null to write instead of a partial GIF.
            if (isCancelled()) {
                return null;
            }

        }

        // finish must come before toByteArray so the GIF trailer is in the buffer.
        encoder.finish();

        return bos.toByteArray();
    }

    public GifExporter(EditFramesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Boolean result;
        // The first execute argument must be the output path as a String; setting it also keeps
        // the film-roll loop running.
        outputPath = (String) objects[0];
        this.activity.hasPendingChange = true;
        this.activity.workerThread = new Thread(new FilmRollAnimator(this));

        try {
            File file = new File(this.outputPath);

            // Any earlier export at this path is removed before writing.
            if (file.exists()) {
                file.delete();
            }

            //Guardar el GIF
            String directory = file.getParentFile().getName();
            OutputStream outputStream = PicturesFolder.openOutputStream(this.activity.appContext, "image/gif", directory, file.getName());
            try {
                outputStream.write(encodeFrames());
            } finally {
                outputStream.close();
            }

            result = Boolean.TRUE;
        }
        catch (Exception ex)
        {
            // A cancelled or failed export leaves no unfinished GIF behind.
            new File(this.outputPath).delete();

            try
            {
                // On failure, the animator thread is interrupted and the reference dropped.
                if (this.activity.workerThread.isAlive()) {
                    this.activity.workerThread.interrupt();
                }
                this.activity.workerThread = null;
            }
            catch (Exception ignored)
            {

            }
            result = Boolean.FALSE;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
    this.activity.hasPendingChange = false;

    // AsyncTask calls onPostExecute only when the task was not cancelled, so o is the Boolean from
    // doInBackground.
    Boolean success = (Boolean)o;
    // The dialog closes after both success and failure.
    this.activity.dialog.dismiss();
    if (success) {
        File outFile = new File(outputPath);

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);

        // The MIME type comes from the extension, so ".gif" maps to "image/gif".
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(outFile).toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // A FileProvider content URI with a read grant lets the external viewer open the file.
        i.setDataAndType(FileProvider.getUriForFile(this.activity, ImageUtils.PROVIDER_AUTHORITY, outFile), mime);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.activity.startActivity(i);
    }
    else
    {
        Toast.makeText(this.activity.appContext, "Ocurri\u00f3 un error", Toast.LENGTH_SHORT).show();
    }

    // Clearing the path ends FilmRollAnimator's loop.
    outputPath = "";
    super.onPostExecute(o);
    }

    @Override
    protected void onCancelled() {
        // Ends the film-roll animation of a cancelled export.
        this.activity.hasPendingChange = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        Integer[] progress = (Integer[])values;


        // Float division: frame index 2 of 8 gives 25.
        this.activity.progressBar.setProgress((int)(progress[0] * 100f / progress[1]));
        // The $1 placeholder gets the 1-based frame and $2 the total, so index 2 of 8 shows 3 and
        // 8.
        this.activity.progressText.setText(this.activity.appContext.getResources().getString(R.string.procesando_frame).replace("$1", "" + (progress[0] + 1)).replace("$2", "" + progress[1]));
        // Integer division, so 1 of 3 shows "33%".
        this.activity.percentText.setText( progress[0] * 100 / progress[1] + "%");

        super.onProgressUpdate(values);
    }
}
