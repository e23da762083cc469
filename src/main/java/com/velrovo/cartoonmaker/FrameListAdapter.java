/*
 * Shows the tutorial's frame list with one row per FrameItem. Each row has the frame's bitmap, its
 * position as a number, and a gray background when the frame is selected or white otherwise.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FrameListAdapter extends BaseAdapter {
    ArrayList<FrameItem> frames = new ArrayList<FrameItem>();
    final Tutorial_01 tutorial;

    public FrameListAdapter(Tutorial_01 tutor) {
        this.tutorial = tutor;
    }

    @Override
    public Object getItem(int position) {
        return frames.get(position);
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell frames apart.
        return 0;
    }

    public View getView(int pos, View convertView, ViewGroup p) {
        ImageView iv;
        if (convertView == null) {
            convertView = LayoutInflater.from(tutorial.context).inflate( R.layout.edit_frames_list,p, false);
            iv = (ImageView) convertView.findViewById(R.id.imagen01);
            // Only the ImageView is cached in the tag; the index text view is looked up again on
            // each bind.
            convertView.setTag(iv);
        }
        else
        {
            iv = (ImageView) convertView.getTag();
        }
        TextView indx = (TextView) convertView.findViewById(R.id.txt_index);
        iv.setImageBitmap(frames.get(pos).bitmap);
        indx.setText(""+pos);
        // The background is set on every bind so that a reused row doesn't keep the previous
        // frame's shade.
        convertView.setBackgroundColor(frames.get(pos).selected ? Color.GRAY : Color.WHITE);
        return convertView;
    }
}
