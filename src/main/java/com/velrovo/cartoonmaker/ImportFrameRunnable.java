/*
 * Imports one image from a content URI as a new frame at activity.insertIndex. It decodes the
 * stream, passes the bitmap to ImageUtils.scaleToFit with 375 and 600, and saves the result twice
 * in the frames folder, once plain and once with _modif appended. It then shifts the database rows
 * at and after the insert index up by one, adds the new row there and inserts the matching
 * FrameItem2 into the adapter. Any exception ends in a short toast showing the insert index and
 * the error message.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.InputStream;

class ImportFrameRunnable implements Runnable{
	
	final EditFramesActivity activity;
	final Uri uri;
	ImportFrameRunnable( EditFramesActivity activity, Uri uri )
	{ 
		this.activity = activity;
		this.uri = uri;
	}
	
	@Override
	public void run() {
		
		try
		{
			final InputStream imageStream = activity.getContentResolver().openInputStream(uri);
			final long currentTime = System.currentTimeMillis();
		  // Named after the current time in milliseconds, with no extension added here.
		  final String path = activity.framesPath+"/Frame"+currentTime;
		  final Bitmap dibujo = BitmapFactory.decodeStream(imageStream);
		  imageStream.close();
			Bitmap mutableBitmap = ImageUtils.scaleToFit(dibujo, 375.0f, 600.0f );
	         mutableBitmap.getHeight();
	         mutableBitmap.getWidth();
	    	// Only the first save's result is checked; if it fails, nothing reaches the database
	    	// or the list.
	    	if (ImageUtils.saveJpeg(mutableBitmap, path))
	    		ImageUtils.saveJpeg(mutableBitmap, path+"_modif");
	    	else
	    		return;

           // Shift the frames after the insert position one place up
           int i;
           // Runs from the top down so each target is already free: with 4 frames and insertIndex
           // 1, rows move from 3 to 4, from 2 to 3, then from 1 to 2, leaving 1 for the new row.
           for(i = CartoonList.database.countImages(false) - 1; i >= activity.insertIndex  ; i--)
           {
               CartoonList.database.moveImage( i, i+1 );
           }
	    	CartoonList.database.addImage(activity.insertIndex, path, 1.0f, 0.0f, 0.0f, 0.0f);
       activity.frameAdapter.insertFrame(new FrameItem2( activity, path, activity.insertIndex), activity.insertIndex);
       }
	    catch (Exception e)
	    {
          Toast.makeText(activity.appContext, "Index: "+ activity.insertIndex +" Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
	    }

	}

}
