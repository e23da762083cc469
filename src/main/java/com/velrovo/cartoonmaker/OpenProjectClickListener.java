/*
 * Handles the open-project choice. It saves the selected project's name in the lastProject
 * preferences, looks up that name's id in the shared CartoonList database and selects it. It then
 * starts EditFramesActivity with the name as PROYECTO and request code 1.
 */
package com.velrovo.cartoonmaker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrovo.cartoonmaker.storage.ProjectDatabase;

class OpenProjectClickListener implements DialogInterface.OnClickListener {
    final CartoonItemClickListener owner;

    OpenProjectClickListener(CartoonItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        SharedPreferences lastProjectTest = owner.owner.getSharedPreferences("lastProject", Context.MODE_PRIVATE);
        SharedPreferences.Editor lastProjectTestEditor = lastProjectTest.edit();
        lastProjectTestEditor.putString("lastProject", owner.owner.selectedProject);
        // commit writes synchronously, so the name is already stored when the editor starts.
        lastProjectTestEditor.commit();
        Intent openIntent;
        // PrimeraVez defaults to true and is set to false on the first pass; both branches start
        // the same activity.
        if(lastProjectTest.getBoolean("PrimeraVez", true)) {
            SharedPreferences.Editor pfspTestEditor = lastProjectTest.edit();
            pfspTestEditor.putBoolean("PrimeraVez", false);
            pfspTestEditor.commit();
            openIntent = new Intent(owner.owner.context,
                    EditFramesActivity.class);
        }
        else {
            openIntent = new Intent(owner.owner.context,
                    EditFramesActivity.class);
        }

        openIntent.putExtra("PROYECTO", owner.owner.selectedProject);
        // The static store is used, so the selection is seen by every reader of
        // CartoonList.database.
        final ProjectDatabase projectStore = CartoonList.database;
        long projectId = projectStore.getProjectIdByName(owner.owner.selectedProject);
        projectStore.selectProject(projectId);
        owner.owner.startActivityForResult(openIntent, 1);
    }
}
