/*
 * Handles the animated-GIF choice from the open-cartoon dialog. If the project's exported GIF
 * exists in the public Pictures folder under the app name, it opens in a viewer through a
 * FileProvider URI with read permission granted. Otherwise a long toast says the animation has not
 * been generated. The dialog is dismissed in both cases.
 */
package com.velrovo.cartoonmaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

class OpenGifClickListener implements DialogInterface.OnClickListener {
    final CartoonItemClickListener owner;

    OpenGifClickListener(CartoonItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File uriFile= new File(owner.owner.pendingPath);
        // The path is Pictures, then the app name, then the selected project's name plus .gif, so
        // a project named Cat maps to Cat.gif in that folder. This is a different file from the
        // cached pendingPath.
        String imagePath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+ File.separator+owner.owner.context.getResources().getString(R.string.app_name)+File.separator+owner.owner.selectedProject+".gif";
        Intent intent = null;

        File gifFile= new File(imagePath);
        if(gifFile.exists()) {

            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            // the extension is taken from the cached GIF path
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(uriFile).toString());
            dialog.dismiss();

            // The extension read from pendingPath is gif, so the viewer is offered the GIF MIME
            // type.
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent.setDataAndType(FileProvider.getUriForFile(owner.owner, ImageUtils.PROVIDER_AUTHORITY, gifFile), mimetype);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            owner.owner.startActivity(intent);

        }
        else
        {
            dialog.dismiss();
             Toast.makeText(owner.owner.context, owner.owner.context.getResources().getString(R.string.la_animacion_no_ha_sido_generada),
                     Toast.LENGTH_LONG).show();

        }

    }
}
