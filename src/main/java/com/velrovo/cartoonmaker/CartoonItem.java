/*
 * Holds one project's id, name, first-frame path, date and frame count for display in a list row.
 */
package com.velrovo.cartoonmaker;

import java.util.Date;

/**
 * One row of the project list. The first frame's path is the row's thumbnail, and imagePath, the
 * project's name, names the folder that the delete menu removes.
 */
public class CartoonItem {
    long id;
    String title;
    String imagePath;
    String thumbnailPath;
    Date date;
    int slideCount;

    /**
     * This class sets the fields only here; they are package-private and read directly by the list
     * code.
     */
    public CartoonItem(CartoonListAdapter adapter, long id, String title, String firstFramePath, Date date, int slideCount) {
        this.id = id;
        this.title = title;
        this.imagePath = title;
        this.thumbnailPath = firstFramePath;
        this.date = date;
        this.slideCount = slideCount;
    }
}
