/*
 * Builds Pictures/directory/fileName under the public external storage directory and returns a
 * stream that writes to it.
 */
package com.velrovo.cartoonmaker;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves media into the shared Pictures folder.
 */
public class PicturesFolder {

    /**
     * Opens a new file fileName in folder directory of the shared Pictures folder, making the
     * folder when it is missing.
     */
    public static OutputStream openOutputStream(Context context, String mimeType, String directory, String fileName) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directory);
        // The result of mkdirs() is not checked. If the folder is missing, the FileOutputStream
        // constructor throws FileNotFoundException, which is an IOException; an existing file is
        // truncated.
        folder.mkdirs();
        return new FileOutputStream(new File(folder, fileName));
    }
}
