/*
 * Backs the frame list view with an in-memory list of FrameItem2 entries whose index fields are
 * kept equal to their list positions. Callers edit the list directly or through insertFrame and
 * then notify the view. Each row shows the thumbnail and the position number, with a gray
 * background when the frame is selected.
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

public class FrameAdapter extends BaseAdapter
{
	ArrayList<FrameItem2> frames = new ArrayList<FrameItem2>();
	final EditFramesActivity activity;
	
	public int insertFrame( FrameItem2 frame, int index) {
		
		// An index at or past the end appends, and then the frame keeps whatever index it was
		// given. The method returns the new frame count.
		if(index>=frames.size()) {
			frames.add(frame);
		} else {
			frames.add(index, frame);
		}
		// The frames after the new one move down one place, as in the database.
		for (int i = index + 1; i < frames.size(); i++)
			frames.get(i).index = i;
		notifyDataSetChanged();
		return frames.size();
	}
	
	public FrameItem2 getFrame(int index) {
		
		return frames.get(index);
	}

	@Override
	public int getCount()
	{
		return frames.size();
		
	}

	@Override
	public Object getItem(int position)
	{
		return frames.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity.appContext).inflate(R.layout.edit_frames_list, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.imagen01);
			// The tag holds the ImageView so a recycled row skips that lookup; the index text is
			// still looked up on every call.
			convertView.setTag( imageView );
		}
		else
		{
			imageView = (ImageView)( convertView.getTag() );
		}

		TextView txt_index = (TextView)convertView.findViewById(R.id.txt_index);
		// A null thumbnail shows no image, not the one the recycled view last showed.
		imageView.setImageBitmap(frames.get(position).thumbnail);
		txt_index.setText(position+"");
		convertView.setBackgroundColor( frames.get(position).selected ? Color.GRAY : Color.WHITE );
		return convertView;
	}

	public FrameAdapter( final EditFramesActivity activity ) {
		this.activity = activity;
	}
}
