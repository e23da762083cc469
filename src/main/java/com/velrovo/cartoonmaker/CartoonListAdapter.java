/*
 * Backs the saved-cartoon list by loading every project record from ProjectDatabase into
 * CartoonItem entries, once in the constructor and again on reload. Each entry is bound to a row
 * that shows a thumbnail, a title, a date and an image count. While loading, each project is
 * selected in the store before its first image path and its image count are read, so the last
 * record stays selected afterwards. Rows reuse their views through a CartoonViewHolder kept in
 * each view's tag.
 */
package com.velrovo.cartoonmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrovo.cartoonmaker.storage.ProjectDatabase;
import com.velrovo.cartoonmaker.storage.ProjectRecord;

import java.util.ArrayList;
import java.util.Date;

public class CartoonListAdapter extends BaseAdapter {

	private Context context;
    /**
     * Static, so each new adapter replaces it, and all adapters inflate with whichever inflater
     * was set last.
     */
    private static LayoutInflater inflater = null;
    private ProjectDatabase projectStore;

    /**
     * Entries keep the order that getProjects returns, so an index here is the adapter position.
     */
    ArrayList<CartoonItem> items= new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }



    public CartoonListAdapter(Context _context){
        context = _context;
		String rutaTemporal=context.getExternalCacheDir().getAbsolutePath();

        inflater = LayoutInflater.from(context);

        projectStore = new ProjectDatabase(context);
        ArrayList<ProjectRecord> ret;
        ret = (ArrayList<ProjectRecord>)projectStore.getProjects();
        if (ret.size() > 0) {
            for (int h = 0; h < ret.size(); h++) {
				// Selection must come first because getImagePath(0) and countImages(false) read
				// from the selected project; image 0's path becomes the thumbnail.
				projectStore.selectProject(ret.get(h).projectId);
				String cacheFolder =projectStore.getImagePath(0);
				CartoonItem item = new CartoonItem(this,ret.get(h).projectId,ret.get(h).name,cacheFolder,new Date(ret.get(h).created),projectStore.countImages(false));

                items.add(item);
            }
        }
		
		
	}

    public CartoonItem getCartoon(int pos){
		
		
			return items.get(pos);
	}
    public void reload(){
        items.clear();

        // Opens a fresh ProjectDatabase and rebuilds the entries the same way the constructor
        // does; the list is cleared first so no record is added twice.
        projectStore = new ProjectDatabase(context);
        ArrayList<ProjectRecord> ret;
        ret = (ArrayList<ProjectRecord>)projectStore.getProjects();
        if (ret.size() > 0) {
            for (int h = 0; h < ret.size(); h++) {
                projectStore.selectProject(ret.get(h).projectId);
                String cacheFolder =projectStore.getImagePath(0);
                CartoonItem item = new CartoonItem(this,ret.get(h).projectId,ret.get(h).name,cacheFolder,new Date(ret.get(h).created),projectStore.countImages(false));

                items.add(item);
            }
        }
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the project id rather than the position, so an id stays tied to its record.
        return items.get(position).id;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		CartoonViewHolder row;

		if (convertView == null) {
            row = new CartoonViewHolder();
			convertView = inflater.inflate(R.layout.activity_cartoon_list, parent, false);
            row.thumbnail = (ImageView)convertView.findViewById(R.id.cartoonThumb);
            row.title     = (TextView) convertView.findViewById(R.id.tituloProject);
            row.date      = (TextView) convertView.findViewById(R.id.fechaProject);
            row.slideCount= (TextView) convertView.findViewById(R.id.numSlides);
			convertView.setTag(row);
		} else {
            row = (CartoonViewHolder)convertView.getTag();
        }
        // Any exception while binding is swallowed, and the fields not yet set keep whatever they
        // held before.
        try {
            CartoonItem item = items.get(position);
            row.title.setText(item.title);
            row.date.setText(DateFormat.format("dd/MM/yyyy", item.date));
            row.slideCount.setText(item.slideCount + " Imgs");
            // The thumbnail is decoded from its file on every bind; if the file can't be decoded,
            // decodeFile returns null and the image is cleared.
            Bitmap bmp = BitmapFactory.decodeFile(item.thumbnailPath);
            row.thumbnail.setImageBitmap(bmp);
        } catch (Exception e) {
        }

		return convertView;
	}

}
