/*
 * Keeps cartoon projects and their numbered frames in a local SQLite database. One table holds
 * each project's name, timestamps, delay and background colour. Another holds each frame's file
 * path, zoom, angle, position and delay under a project id and frame number. Most frame methods
 * act on the project in the static currentProjectId, so createProject or selectProject must run
 * first. The delay and a cached frame count live in each instance; the count stays -1 until
 * getImageCount or countImages computes it, after which adds and deletes adjust it instead of
 * querying again.
 */
package com.velrovo.cartoonmaker.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ProjectDatabase extends SQLiteOpenHelper {

    /**
     * Shared by every instance since it is static; it is -1 until createProject succeeds or
     * selectProject runs, and every frame query filters on it.
     */
    public static long currentProjectId = -1;

    /**
     * Names kept in the same order as the columns made in onCreate; callers pick columns by
     * position, so reordering either array shifts every put and query.
     */
    static final String[] projectColumns = {"id", "name", "creado", "modificado", "delay", "background_color"};
    static final String[] cartoonColumns = {"id", "proj_id", "img_num", "img_path", "img_zoom", "img_angle", "img_x", "img_y", "img_delay"};

    /**
     * Cached frame count; -1 means not yet computed.
     */
    private long imageCount = -1;

    /**
     * Delay written into new and updated frames; it is 500 until a project is created or selected,
     * or setDelay runs.
     */
    private int delay = 500;

    /**
     * Opens projects_db.db at schema version 2; onCreate builds the tables the first time.
     */
    public ProjectDatabase(Context context) {
        super(context, "projects_db.db", null, 2);
    }

    /**
     * New frames take the current delay. The count only grows when insert succeeds, since insert
     * returns -1 on failure, and when it was already computed; otherwise it is computed later.
     */
    public long addImage(int index, String path, float zoom, float angle, float x, float y) {
        ContentValues values = new ContentValues();
        values.put(cartoonColumns[1], currentProjectId);
        values.put(cartoonColumns[2], index);
        values.put(cartoonColumns[3], path);
        values.put(cartoonColumns[4], zoom);
        values.put(cartoonColumns[5], angle);
        values.put(cartoonColumns[6], x);
        values.put(cartoonColumns[7], y);
        values.put(cartoonColumns[8], this.delay);
        long resultado = getWritableDatabase().insert("db_cartoons", null, values);
        if (resultado >= 0 && this.imageCount != -1) {
            this.imageCount++;
        }
        return resultado;
    }

    /**
     * Both timestamps get the current time and the colour starts at 0. The delay is stored in the
     * instance even if the insert fails; only on success does the new row become the current
     * project, with its count reset.
     */
    public long createProject(String name, int delay) {
        ContentValues values = new ContentValues();
        values.put(projectColumns[1], name);
        values.put(projectColumns[2], System.currentTimeMillis());
        values.put(projectColumns[3], System.currentTimeMillis());
        values.put(projectColumns[4], delay);
        values.put("background_color", 0);
        this.delay = delay;
        long resultado = getWritableDatabase().insert("db_projects", null, values);
        if (resultado != -1) {
            currentProjectId = resultado;
            this.imageCount = -1;
        }
        return resultado;
    }

    public boolean deleteImage(int imageIndex, boolean recalculateIndices) {
        // The count is computed before the row goes, as the renumbering below reads it.
        getImageCount();
        getWritableDatabase().delete("db_cartoons", cartoonColumns[1] + "=" + currentProjectId + " and " + cartoonColumns[2] + "=" + imageIndex, null);
        if (recalculateIndices) {
            // Shift every following image down by one to close the gap
            int position = imageIndex;
            // With 5 frames and imageIndex 1, this moves 2 to 1, then 3 to 2, then 4 to 3; going
            // upward keeps each target number already empty.
            while (position < imageCount - 1) {
                int toPosition = position + 1;
                moveImage(toPosition, position);
                position = toPosition;
            }
            this.imageCount--;
        } else if (imageIndex == imageCount - 1) {
            this.imageCount--;
        }
        return true;
    }

    /**
     * Removes a frame without renumbering the rest, and lowers the cached count, once computed, on
     * any successful delete.
     */
    public boolean removeImage(int index) {
        boolean deleted = getWritableDatabase().delete("db_cartoons", cartoonColumns[1] + "=" + currentProjectId + " and " + cartoonColumns[2] + "=" + index, null) > 0;
        if (deleted && this.imageCount != -1) {
            this.imageCount--;
        }
        return deleted;
    }

    public Cursor queryImage(int index) {
        String whereClause = cartoonColumns[1] + "=" + currentProjectId + " and " + cartoonColumns[2] + "=" + index;
        // Distinct query over the current project's row with this number, without the id column;
        // the cursor is left on its first row, if any, and the caller must close it.
        Cursor c = getWritableDatabase().query(true, "db_cartoons", new String[]{cartoonColumns[1], cartoonColumns[2], cartoonColumns[3], cartoonColumns[4], cartoonColumns[5], cartoonColumns[6], cartoonColumns[7], cartoonColumns[8]}, whereClause, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public int getImageCount() {
        if (this.imageCount == -1) {
            // Not cached yet: derive it from the last stored image number
            String whereClause = cartoonColumns[1] + "=" + currentProjectId;
            Cursor resultados = getWritableDatabase().query(true, "db_cartoons", new String[]{cartoonColumns[2]}, whereClause, null, null, null, cartoonColumns[2] + " ASC", null);
            if (resultados != null) {
                // The count is the highest number plus one, so numbers 0, 1 and 4 give 5 even
                // though only three rows exist; no rows give 0.
                this.imageCount = resultados.moveToLast() ? ((long) resultados.getInt(0)) + 1 : 0;
                resultados.close();
                return (int) this.imageCount;
            }
            return 0;
        }
        return (int) this.imageCount;
    }

    /**
     * Counts rows rather than reading the highest number, and refreshes the cache; passing true
     * reuses a cache that is already computed. The query is distinct over img_num alone, so two
     * frames sharing a number count once.
     */
    public int countImages(boolean useCachedCount) {
        if (this.imageCount != -1 && useCachedCount) {
            return (int) this.imageCount;
        }
        String whereClause = cartoonColumns[1] + "=" + currentProjectId;
        Cursor resultados = getWritableDatabase().query(true, "db_cartoons", new String[]{cartoonColumns[2]}, whereClause, null, null, null, null, null);
        if (resultados != null) {
            this.imageCount = resultados.getCount();
            resultados.close();
            return (int) this.imageCount;
        }
        return 0;
    }

    public int getDelay() {
        return delay;
    }

    public float getFrameRate() {
        // Float division: a delay of 500 gives 2.0, and a delay of 0 gives infinity rather than an
        // exception.
        return 1000.0f / this.delay;
    }

    public String getImagePath(int index) {
        Cursor c = queryImage(index);
        // Null when no frame has this number.
        String path = (c == null || c.getCount() <= 0) ? null : c.getString(c.getColumnIndex("img_path"));
        c.close();
        return path;
    }

    public ArrayList getImagePaths() {
        String whereClause = cartoonColumns[1] + "=" + currentProjectId;
        String[] projection = {cartoonColumns[2], cartoonColumns[3]};
        // Distinct over number and path, ascending by number, so the list follows frame order; an
        // empty project gives an empty list.
        Cursor resultados = getWritableDatabase().query(true, "db_cartoons", projection, whereClause, null, null, null, cartoonColumns[2] + " ASC", null);
        ArrayList rutas = new ArrayList();
        if (resultados != null && resultados.moveToFirst()) {
            do {
                rutas.add(resultados.getString(1));
            } while (resultados.moveToNext());
        }
        if (resultados != null) {
            resultados.close();
        }
        return rutas;
    }

    public int getProjectIdByName(String name) {
        int projectId = -1;
        // The name is bound as an argument, and the first match wins when names repeat; -1 means
        // no project has it.
        Cursor cursor = getWritableDatabase().query(true, "db_projects", new String[]{"id"}, "name=?", new String[]{String.valueOf(name)}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            projectId = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return projectId;
    }

    public ProjectRecord getProject(long projId) {
        ProjectRecord pr = null;
        try {
            // Any exception during the query leaves the result null, the same as a missing id.
            Cursor resultados = getWritableDatabase().query(true, "db_projects", projectColumns, "id=" + projId, null, null, null, null, null, null);
            if (resultados != null && resultados.moveToFirst()) {
                pr = new ProjectRecord(resultados);
            }
            if (resultados != null) {
                resultados.close();
            }
        } catch (Exception e) {
        }

        return pr;
    }

    public List getProjects() {
        List list = new ArrayList();
        try {
            // "1=1" matches every project; an exception part way returns whatever was collected so
            // far.
            Cursor resultados = getWritableDatabase().query(true, "db_projects", projectColumns, "1=1", null, null, null, null, null, null);
            if (resultados != null && resultados.moveToFirst()) {
                do {
                    list.add(new ProjectRecord(resultados));
                } while (resultados.moveToNext());
            }
            if (resultados != null) {
                resultados.close();
            }
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * The field changes even if no row is updated, and only the project row is written; frames
     * keep their stored img_delay until updateImage rewrites them.
     */
    public boolean setDelay(int delay) {
        ContentValues values = new ContentValues();
        values.put("delay", delay);
        this.delay = delay;
        return getWritableDatabase().update("db_projects", values, "id=?", new String[]{String.valueOf(currentProjectId)}) > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Column names here must match projectColumns and cartoonColumns.
        database.execSQL("CREATE TABLE db_projects (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,creado INTEGER NOT NULL,modificado INTEGER NOT NULL,delay INTEGER NOT NULL,background_color INTEGER NOT NULL DEFAULT 0)");
        database.execSQL("CREATE TABLE db_cartoons (id INTEGER PRIMARY KEY AUTOINCREMENT, proj_id INTEGER NOT NULL,img_num INTEGER NOT NULL,img_path TEXT NOT NULL,img_zoom REAL NOT NULL,img_angle REAL NOT NULL,img_x REAL NOT NULL,img_y REAL NOT NULL,img_delay INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * The id is set even when no such project exists; the delay then keeps its previous value.
     * The frame count is computed again for the project.
     */
    public void selectProject(long id) {
        currentProjectId = id;
        this.imageCount = -1;
        Cursor c = getWritableDatabase().query(true, "db_projects", projectColumns, "id=" + currentProjectId, null, null, null, null, null, null);
        if (c.moveToFirst()) {
            this.delay = c.getInt(c.getColumnIndex("delay"));
        }
        c.close();
    }

    /**
     * Rewrites every column of the matching frame, including img_delay from the current delay;
     * true if at least one row changed.
     */
    public boolean updateImage(int index, String path, float zoom, float angle, float x, float y) {
        ContentValues values = new ContentValues();
        values.put(cartoonColumns[1], currentProjectId);
        values.put(cartoonColumns[2], index);
        values.put(cartoonColumns[3], path);
        values.put(cartoonColumns[4], zoom);
        values.put(cartoonColumns[5], angle);
        values.put(cartoonColumns[6], x);
        values.put(cartoonColumns[7], y);
        values.put(cartoonColumns[8], this.delay);
        return getWritableDatabase().update("db_cartoons", values, cartoonColumns[2] + "=" + index + " and " + cartoonColumns[1] + "=" + currentProjectId, null) > 0;
    }

    /**
     * Renumbers the current project's frames that have fromIndex; a frame already at toIndex is
     * left as is, so the caller must free that number first, as deleteImage does by moving upward.
     */
    public boolean moveImage(int fromIndex, int toIndex) {
        ContentValues values = new ContentValues();
        values.put(cartoonColumns[2], toIndex);
        return getWritableDatabase().update("db_cartoons", values, cartoonColumns[2] + "=" + fromIndex + " and " + cartoonColumns[1] + "=" + currentProjectId, null) > 0;
    }
}
