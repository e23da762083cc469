/*
 * Exports the open project as an animated GIF in the background. doInBackground takes the output
 * path, starts FilmRollAnimator2 on the activity's convertThread, and writes the bytes from
 * encodeGif to that file. encodeGif feeds each frame to GifEncoder and publishes progress, which
 * onProgressUpdate shows in the activity's bar and texts. outputPath also acts as the animation's
 * run flag: it is non-empty only during the export, and onPostExecute or onCancelled clears it,
 * which ends the animator loop. onPostExecute then either opens the file or shows an error toast.
 */
package com.velrovo.cartoonmaker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class GifExportTask extends AsyncTask
{

    public GifExportTask(MainActivity mainactivity)
    {
        outputPath = "";
        filmRollIndex = 1;
        activity = mainactivity;
    }

    /**
     * Reads Frame<i>_modif.jpg from the project folder. It returns null when cancelled, which
     * makes the file write throw, and the unfinished file is then removed.
     */
    public byte[] encodeGif()
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        GifEncoder gifenc = new GifEncoder();
        gifenc.start(bytearrayoutputstream);
        float framerate = activity.database.getFrameRate();
        // The starting delay in 1/100 s comes from frames per second, e.g. 4 fps gives 25; a rate
        // of 0 keeps GifEncoder's default of 0.
        if(framerate != 0.0F)
            gifenc.delay = (int)(100F / framerate);
        // Repeat 0 makes GifEncoder write the Netscape loop extension with count 0, which loops
        // forever.
        gifenc.repeat = 0;
        int images = activity.database.getImageCount();
        int delay = activity.database.getDelay();
        
        for(int i = 0; i < images; i++)
        {
            String imagePath = activity.projectPath + "/Frame"+i+"_modif.jpg";
            
            Cursor mCursor = activity.database.queryImage(i);
            // A slide whose picture was deleted has no row; it keeps the delay so far. A frame's
            // own delay, in ms, is written for it and the frames after it in 1/100 s.
            int newdelay = mCursor.getCount() > 0 ? mCursor.getInt(mCursor.getColumnIndex("img_delay")) : delay;
            mCursor.close();
            
            // A frame whose delay matches the running value keeps the encoder's current delay,
            // which for early frames is the frame-rate value; otherwise, e.g., 250 ms becomes 25.
            if(newdelay != delay)
                gifenc.delay = (delay = newdelay) / 10;
            
            publishProgress(new Integer[] {i, images});
            // decodeFile yields null for a missing image, and addFrame then returns false without
            // writing a frame.
            gifenc.addFrame(BitmapFactory.decodeFile(imagePath));
            
            // Cancellation is checked after each frame, so the frame in progress is still added
            // first.
            if(isCancelled())
                return null;
        }
        gifenc.finish();
        return bytearrayoutputstream.toByteArray();
    }

    protected Object doInBackground(Object aobj[])
    {
        outputPath = (String) aobj[0];
        activity.convertThread = new Thread(new FilmRollAnimator2(this));
        activity.convertThread.start();
        
        try
        {
            File file = new File(outputPath);
            // An existing file is deleted; otherwise the parent folders are created if absent.
            if(file.exists())
                file.delete();
            else
            if(!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            
            FileOutputStream fileoutputstream = new FileOutputStream(outputPath);
            try
            {
                fileoutputstream.write(encodeGif());
            }
            finally
            {
                fileoutputstream.close();
            }
            return Boolean.TRUE;
        }
        catch(Exception exception)
        {
            // Removes the partial file and interrupts the animation thread if it is still alive;
            // the thread reference is cleared either way.
            new File(outputPath).delete();
            try
            {
                if(activity.convertThread.isAlive())
                    activity.convertThread.interrupt();
                activity.convertThread = null;
            }
            catch(Exception exception1) { }
        }
        return Boolean.FALSE;
    }

    protected void onCancelled()
    {
        // Ends the film-roll animation of a cancelled export.
        outputPath = "";
    }

    protected void onPostExecute(Object aobj)
    {
        // The dialog closes either way. On success, opens the GIF with ACTION_VIEW, using a MIME
        // type derived from its extension.
        activity.dialog.dismiss();
        if((Boolean)aobj)
        {
            File file = new File(outputPath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Uri uri = FileProvider.getUriForFile(activity, ImageUtils.PROVIDER_AUTHORITY, file);
            
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
                                  
        }else
        {
            Toast.makeText(activity.context, "Ocurri\u00f3 un error", Toast.LENGTH_SHORT).show();
        }
        outputPath = "";
        super.onPostExecute(aobj);
    }

    protected void onProgressUpdate(Object aobj[])
    {
        Integer[] progress = (Integer[])aobj;
        // E.g. frame index 2 of 8 gives 25 percent and "Encoding Frame 3 out of 8".
        activity.progressBar.setProgress((int)(progress[0] * 100F / progress[1]));
        activity.progressText.setText("Encoding Frame " + (1 + progress[0]) + " out of " + progress[1]);
        activity.percentText.setText(100 * progress[0] / progress[1] + "%");
        super.onProgressUpdate(aobj);
    }

    final MainActivity activity;
    String outputPath;
    /**
     * filmRollIndex and frameResId are written by the animator thread; frameResId is read on the
     * UI thread by FrameImageUpdater2.
     */
    int filmRollIndex;
    int frameResId;
}
