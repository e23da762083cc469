/*
 * Opens the new-project dialog when its view is clicked. It inflates the nuevo_proyecto layout and
 * shows an AlertDialog whose OK button hands that same inflated view to
 * CreateProjectClickListener, which reads the typed name and delay; the cancel button uses
 * CancelClickListener. The CartoonList is kept so both listeners can reach its context, list and
 * adapter.
 */
package com.velrovo.cartoonmaker;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

class NewProjectClickListener
    implements android.view.View.OnClickListener
{

    NewProjectClickListener(CartoonList cartoonlist)
    {
        cartoonList = cartoonlist;
    }

    public void onClick(View view)
    {
        LayoutInflater layoutinflater = LayoutInflater.from(cartoonList.context);
        View view1 = layoutinflater.inflate(R.layout.nuevo_proyecto, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(cartoonList.context);
        builder.setTitle(cartoonList.context.getResources().getString(R.string.nuevo_proyecto)).setView(view1).setPositiveButton(android.R.string.ok, new CreateProjectClickListener(this, view1)).setNegativeButton(android.R.string.cancel, new CancelClickListener(this)).create().show();
    }

    final CartoonList cartoonList;
}
