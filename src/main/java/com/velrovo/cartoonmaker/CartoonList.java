/*
 * Shows saved cartoon projects in a list whose header row starts a new project. A long press opens
 * a context menu whose delete entry removes the project's cache folder and its database rows.
 * Returning from any launched activity reloads the adapter. The database is opened here into a
 * static field that other classes, such as the GIF exporter, read, so this activity must be
 * created before they run.
 */
package com.velrovo.cartoonmaker;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.velrovo.cartoonmaker.storage.ProjectDatabase;

import java.io.File;

public class CartoonList extends ListActivity {
    private String projectName = "";
    Context context;
    public static ProjectDatabase database;
    CartoonListAdapter adapter;
    String pendingPath = "";
    /**
     * Row the context menu acts on; it starts at -1 and is not assigned anywhere in this class.
     */
    int selectedPosition = -1;
    String selectedProject = "";
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.delete_proj)
        {
            // This local shadows the field; the row's imagePath names the project's folder under
            // the external cache directory.
            String projectName = this.adapter.getCartoon(selectedPosition).imagePath;
            File projectFolder = new File(this.context.getExternalCacheDir().getAbsolutePath() + File.separator + projectName);
            if (projectFolder.exists()) {
                // Only direct children are deleted, and File.delete removes a directory only when
                // it is empty, so a nested folder would leave the project folder in place.
                for (File file : projectFolder.listFiles()) {
                    file.delete();
                }
                projectFolder.delete();
            }

            ProjectDatabase database = CartoonList.database;
            long selectedProjectID = this.adapter.getItemId(selectedPosition);

            // Frame rows go before the project row, both keyed by the adapter's item id; for id 7
            // the clauses are "proj_id=7" and "id=7".
            database.getWritableDatabase().delete("db_cartoons","proj_id=" + selectedProjectID, null);
            database.getWritableDatabase().delete("db_projects","id=" + selectedProjectID, null);

            // Reload refetches the rows, and the notify call makes the list redraw them.
            this.adapter.reload();
            this.adapter.notifyDataSetChanged();
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.projects_menu, menu);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the request or result code, so edits made in any child activity appear.
        this.adapter.reload();
        this.adapter.notifyDataSetChanged();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new CartoonListAdapter(this);
        this.context = this;
        database = new ProjectDatabase(context);

        this.projectName = getIntent().getStringExtra("PROYECTO");

        // The result is set up front, so the caller gets the project name with RESULT_OK even when
        // the user just backs out.
        Intent result = new Intent();
        result.putExtra("PROYECTO", this.projectName);
        this.setResult(RESULT_OK, result);

        // If the header cannot be built, the exception is swallowed and the list works without the
        // new-project row.
        try
        {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(R.layout.add_project, null);
            ImageView headerImage = view.findViewById(R.id.headerImg);

            view.setOnClickListener(new NewProjectClickListener(this));
            this.getListView().addHeaderView(view);
        }
        catch (Exception ex)
        {
        }

        // Registering the list makes a long press call onCreateContextMenu above.
        registerForContextMenu(this.getListView());
        this.getListView().setAdapter(adapter);
        this.getListView().setOnTouchListener(new ListTouchListener(this));
        this.getListView().setOnItemClickListener(new CartoonItemClickListener(this));
        }
    }
