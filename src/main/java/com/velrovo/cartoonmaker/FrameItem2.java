/*
 * One entry in the frame list: its position, a thumbnail decoded from the image file when it is
 * built, and a selection flag.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FrameItem2
{
		int index;
		Bitmap thumbnail;
		boolean selected;
		
		
		public FrameItem2( final EditFramesActivity activity, final String filePath, int index )
		{
			selected = false;
			this.index = index;
			this.thumbnail = BitmapFactory.decodeFile(filePath);
		}

}
