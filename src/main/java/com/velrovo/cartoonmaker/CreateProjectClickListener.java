package com.velrovo.cartoonmaker;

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
     * Takes the name and frame count from the dialog. Titles are compared exactly, so names
     * differing only in case are accepted.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
        String s = ((EditText)dialogView.findViewById(R.id.nombreproj)).getText().toString();
        String s1 = ((EditText)dialogView.findViewById(R.id.frames)).getText().toString();
        int j = 0;
        do
        {
            if(j >= owner.cartoonList.adapter.getCount())
                break;
            if(s.compareTo(owner.cartoonList.adapter.getCartoon(j).title) == 0)
            {
                Toast.makeText(owner.cartoonList.context, owner.cartoonList.context.getResources().getString(R.string.existe_proyecto_nombre), 0).show();
                return;
            }
            j++;
        } while(true);
        // A leftover cache folder with this name is cleared, but only its direct children are
        // deleted.
        File file = new File((new StringBuilder()).append(owner.cartoonList.context.getExternalCacheDir().getAbsolutePath()).append(File.separator).append(s).toString());
        boolean flag = file.exists();
        if(flag)
        {
            File afile[] = file.listFiles();
            for(int l = 0; l < afile.length; l++)
                afile[l].delete();

            file.delete();
        }
        // An empty or non-numeric frame count creates nothing and shows the error below.
        long created = -1L;
        try
        {
            created = CartoonList.database.createProject(s, Integer.parseInt(s1));
        }
        catch(NumberFormatException numberformatexception) { }
        if(created >= 0L)
        {
            // A Toast duration of 1 is LENGTH_LONG and 0 is LENGTH_SHORT.
            Toast.makeText(owner.cartoonList.context, owner.cartoonList.context.getResources().getString(R.string.proyecto_x_creado).replace("$%", s), 1).show();
            SharedPreferences sharedpreferences = owner.cartoonList.getSharedPreferences("lastProject", 0);
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("lastProject", s);
            editor.commit();
            Intent intent;
            // PrimeraVez is true only until the first project is created, and the editor is told
            // about it once.
            if(sharedpreferences.getBoolean("PrimeraVez", true))
            {
                android.content.SharedPreferences.Editor editor1 = sharedpreferences.edit();
                editor1.putBoolean("PrimeraVez", false);
                editor1.commit();
                intent = new Intent(owner.cartoonList.context, EditFramesActivity.class);
                intent.putExtra("PROYECTO", s);
                intent.putExtra("PrimeraVez", true);
            } else
            {
                intent = new Intent(owner.cartoonList.context, EditFramesActivity.class);
                intent.putExtra("PROYECTO", s);
            }
            int i1 = CartoonList.database.getProjectIdByName(s);
            CartoonList.database.selectProject(i1);
            owner.cartoonList.startActivityForResult(intent, 1);
        } else
        {
            Toast.makeText(owner.cartoonList.context, owner.cartoonList.context.getResources().getString(R.string.error_al_crear_proy), 0).show();
        }
        // The list reloads whether creation succeeded or failed. A duplicate name returns before
        // reaching this.
        owner.cartoonList.adapter.reload();
        owner.cartoonList.adapter.notifyDataSetChanged();
    }

    final NewProjectClickListener owner;
    final View dialogView;
}
