/*
 * Reads the number typed into the dialog layout's defaultDelay field when the button is pressed
 * and stores it as the delay in the shared CartoonList database.
 */
package com.velrovo.cartoonmaker;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

class DelayInputListener implements DialogInterface.OnClickListener{
	final LinearLayout layout;
	
	@Override
    public void onClick(DialogInterface dialog, int which) { 
  	// A blank or non-numeric entry saves no delay.
  	int defaultDelay;
  	try {
  		defaultDelay = Integer.parseInt(((EditText)layout.findViewById(R.id.defaultDelay)).getText().toString());
  	} catch (NumberFormatException e) {
  		return;
  	}
   // Any integer, including zero or a negative value, is passed on unchecked.
   CartoonList.database.setDelay(defaultDelay);
	}
	
	DelayInputListener( final EditFramesActivity editFramesActivity, LinearLayout layout ){
		 this.layout = layout;
	}
}
