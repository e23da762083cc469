/*
 * Dialog click handler that ignores its constructor argument and does nothing, so the cancel
 * button just dismisses the dialog.
 */
package com.velrovo.cartoonmaker;

import android.content.DialogInterface;

class CancelClickListener
    implements android.content.DialogInterface.OnClickListener
{

    CancelClickListener(NewProjectClickListener newprojectclicklistener)
    {
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
