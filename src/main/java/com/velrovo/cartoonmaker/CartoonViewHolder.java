/*
 * Caches the four views of a cartoon row so that rebinding skips findViewById.
 */
package com.velrovo.cartoonmaker;

import android.widget.ImageView;
import android.widget.TextView;

class CartoonViewHolder {
    ImageView thumbnail;
    TextView title;
    TextView date;
    TextView slideCount;
}
