/*
 * Dialog button handler that cancels the given GIF export task, interrupting it if it is running,
 * then closes the dialog.
 */
package com.velrovo.cartoonmaker;

import android.content.DialogInterface;

class CancelTaskListener2 implements DialogInterface.OnClickListener{
	
	final GifExporter task;
	
	CancelTaskListener2( final EditFramesActivity editFramesActivity, GifExporter task )
	{
		this.task = task;
	}

	@Override
    public void onClick(DialogInterface dialog, int which)
    {
		task.cancel(true);
		dialog.dismiss();
    }
}
