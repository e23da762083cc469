/*
 * When a saved cartoon is tapped, makes sure a cache folder named after its title exists and
 * stores that folder's GIF path on the owning list. It then asks whether to open the project or
 * its animated GIF. The two dialog buttons hand off to OpenProjectClickListener and
 * OpenGifClickListener, which read state back through this listener's owner.
 */
package com.velrovo.cartoonmaker;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class CartoonItemClickListener implements AdapterView.OnItemClickListener {
    final CartoonList owner;

    CartoonItemClickListener(CartoonList owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String tempF = "";

        File tempFile= owner.context.getExternalCacheDir();

        File folder;
        String path=tempFile.getAbsolutePath();
        File pathDir = new File(path);

		// The adapter is read at position minus one, so a click at position 3 names the folder
		// after the cartoon at index 2.
		folder= new File(pathDir.getAbsolutePath()+File.separator+owner.adapter.getCartoon(position-1).title);
        tempF=folder.getAbsolutePath();

		if(!folder.exists())
		{
			folder.mkdirs();
		}


        // pendingPath is set before the dialog is shown because OpenGifClickListener reads it only
        // when a button is pressed.
        owner.pendingPath=folder.getAbsolutePath();
		owner.pendingPath+="/ResultGIF.gif";
        String path_file=owner.pendingPath;
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        builder.setTitle(owner.context.getResources().getString(R.string.abrir_cartoon))
                .setMessage(owner.context.getResources().getString(R.string.abrir_proyecto_o_gif))
                .setPositiveButton(owner.context.getResources().getString(R.string.abrir_proyecto),
                        new OpenProjectClickListener(this))
                .setNegativeButton(owner.context.getResources().getString(R.string.gif_animado),
                        new OpenGifClickListener(this));
        AlertDialog alert= builder.create();
        alert.show();
    }
}
