/*
 * Creates a new project from the name and delay typed into the new-project dialog built by
 * NewProjectClickListener, reading both EditTexts from the inflated view passed at construction.
 * It rejects a title already in the list adapter, clears any leftover folder of that name in the
 * external cache, and asks the database to create the project. On success it records the project
 * as the last one and opens EditFramesActivity, passing a PrimeraVez flag only for the first
 * project ever created. The list is reloaded in every outcome except a duplicate name, which
 * returns early.
 */
package com.velrovo.cartoonmaker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

class CreateProjectClickListener
    implements android.content.DialogInterface.OnClickListener
{

    CreateProjectClickListener(NewProjectClickListener newprojectclicklistener, View view)
    {
        owner = newprojectclicklistener;
        dialogView = view;
    }

    /**
     * Takes the name and delay from the dialog. Titles are compared exactly, so names
     * differing only in case are accepted.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
        String name = ((EditText)dialogView.findViewById(R.id.nombreproj)).getText().toString();
        String delay = ((EditText)dialogView.findViewById(R.id.frames)).getText().toString();
        for(int j = 0; j < owner.cartoonList.adapter.getCount(); j++)
        {
            if(name.compareTo(owner.cartoonList.adapter.getCartoon(j).title) == 0)
            {
                Toast.makeText(owner.cartoonList.context, owner.cartoonList.context.getResources().getString(R.string.existe_proyecto_nombre), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Stale files under the same name are removed so the new project starts empty; only direct
        // children are deleted before the folder itself.
        File file = new File(owner.cartoonList.context.getExternalCacheDir().getAbsolutePath() + File.separator + name);
        if(file.exists())
        {
            for(File child : file.listFiles())
                child.delete();

            file.delete();
        }
        // An empty or non-numeric delay creates nothing and shows the error below.
        long created = -1L;
        try
        {
            created = CartoonList.database.createProject(name, Integer.parseInt(delay));
        }
        catch(NumberFormatException numberformatexception) { }
        // A non-negative result from createProject counts as success; -1 remains when the delay
        // could not be parsed.
        if(created >= 0L)
        {
            Toast.makeText(owner.cartoonList.context, owner.cartoonList.context.getResources().getString(R.string.proyecto_x_creado).replace("$%", name), Toast.LENGTH_LONG).show();
            // The preferences file and key are both named lastProject, and PrimeraVez in the same
            // file defaults to true, so only the first successful creation sees it unset.
            SharedPreferences sharedpreferences = owner.cartoonList.getSharedPreferences("lastProject", Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("lastProject", name);
            editor.commit();
            Intent intent;
            if(sharedpreferences.getBoolean("PrimeraVez", true))
            {
                android.content.SharedPreferences.Editor editor1 = sharedpreferences.edit();
                editor1.putBoolean("PrimeraVez", false);
                editor1.commit();
                intent = new Intent(owner.cartoonList.context, EditFramesActivity.class);
                intent.putExtra("PROYECTO", name);
                intent.putExtra("PrimeraVez", true);
            } else
            {
                intent = new Intent(owner.cartoonList.context, EditFramesActivity.class);
                intent.putExtra("PROYECTO", name);
            }
            // The new project is selected in the database by looking up its id from the same name,
            // before the activity is started.
            CartoonList.database.selectProject(CartoonList.database.getProjectIdByName(name));
            // Request code 1 identifies this result when EditFramesActivity returns to the list.
            owner.cartoonList.startActivityForResult(intent, 1);
        } else
        {
            Toast.makeText(owner.cartoonList.context, owner.cartoonList.context.getResources().getString(R.string.error_al_crear_proy), Toast.LENGTH_SHORT).show();
        }
        owner.cartoonList.adapter.reload();
        owner.cartoonList.adapter.notifyDataSetChanged();
    }

    /**
     * owner gives access to the CartoonList; dialogView is the inflated dialog whose EditTexts are
     * read on click.
     */
    final NewProjectClickListener owner;
    final View dialogView;
}
