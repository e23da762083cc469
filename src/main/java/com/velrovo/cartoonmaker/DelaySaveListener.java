/*
 * Dialog click handler that reads two delay values from EditText fields in the given layout and
 * saves them. The default delay goes through the database's setDelay. The current frame's own
 * delay goes into the img_delay column of its db_cartoons row, chosen by the activity's
 * currentFrame and the static current project id.
 */
package com.velrovo.cartoonmaker;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velrovo.cartoonmaker.storage.ProjectDatabase;

class DelaySaveListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final LinearLayout layout;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Empty or non-numeric text in either field saves nothing.
        int defDelay, currDelay;
        try {
            defDelay = Integer.parseInt(((EditText) layout.findViewById(R.id.defaultDelay)).getText().toString());
            currDelay = Integer.parseInt(((EditText) layout.findViewById(R.id.imageDelay)).getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        activity.database.setDelay(defDelay);
        SQLiteOpenHelper helper = activity.database;
        int frame = activity.currentFrame;
        // Guarda el retardo propio de la imagen actual del proyecto
        ContentValues values = new ContentValues();
        values.put("img_delay", currDelay);
        // Matching on both frame number and project id limits the change to this frame of the
        // current project; if no row matches, the update changes nothing.
        helper.getWritableDatabase().update("db_cartoons", values, "img_num=? and proj_id=?",
                new String[]{"" + frame, "" + ProjectDatabase.currentProjectId});
    }

    DelaySaveListener(MainActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }
}
