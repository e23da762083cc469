package com.velrovo.cartoonmaker;

import java.util.Date;

/**
 * One row of the project list. The first frame's path is both the row's thumbnail and the
 * imagePath that the delete menu reads.
 */
public class CartoonItem {
    long id;
    String title;
    String imagePath;
    String thumbnailPath;
    Date date;
    int slideCount;

    public CartoonItem(CartoonListAdapter adapter, long id, String title, String firstFramePath, Date date, int slideCount) {
        this.id = id;
        this.title = title;
        this.imagePath = firstFramePath;
        this.thumbnailPath = firstFramePath;
        this.date = date;
        this.slideCount = slideCount;
    }
}
