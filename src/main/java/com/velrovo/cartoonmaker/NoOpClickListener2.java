/*
 * Dialog button handler whose click does nothing; the constructor does not keep its activity
 * argument.
 */
package com.velrovo.cartoonmaker;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener{
	
	NoOpClickListener2( final EditFramesActivity editFramesActivity )
	{
		
	}
	@Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
