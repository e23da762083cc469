/*
 * Holds the fields of one project row, read from a cursor positioned on that row, such as the ones
 * getProject and getProjects build from their projectColumns queries.
 */
package com.velrovo.cartoonmaker.storage;

import android.database.Cursor;

public class ProjectRecord {
    public long created;
    public String name;
    public long projectId;
    public int backgroundColor;

    public ProjectRecord() { }

    /**
     * Each field is copied only when its column is non-null, so a null leaves the Java default of
     * 0 or null.
     */
    public ProjectRecord(Cursor c) {
        if (!c.isNull(c.getColumnIndex("id"))) {
            this.projectId = c.getLong(c.getColumnIndex("id"));
        }
        if (!c.isNull(c.getColumnIndex("name"))) {
            this.name = c.getString(c.getColumnIndex("name"));
        }
        if (!c.isNull(c.getColumnIndex("creado"))) {
            this.created = c.getLong(c.getColumnIndex("creado"));
        }
        if (!c.isNull(c.getColumnIndex("modificado"))) {
            c.getLong(c.getColumnIndex("modificado"));
        }
        if (!c.isNull(c.getColumnIndex("delay"))) {
            c.getInt(c.getColumnIndex("delay"));
        }
        if (!c.isNull(c.getColumnIndex("background_color"))) {
            this.backgroundColor = c.getInt(c.getColumnIndex("background_color"));
        }
    }
}
