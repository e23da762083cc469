/*
 * Drives multi-select mode on the frame list. Each check change is copied into the matching
 * FrameItem2.selected flag, and the menu is trimmed to the inserts and moves that fit the current
 * selection. While the mode is open the play, FPS and share buttons are disabled and the top bar
 * is darkened; onDestroyActionMode clears the flags and restores both. Menu actions either record
 * activity.insertIndex and ask for an image source, or move or delete the selected frames in the
 * adapter's list and in CartoonList.database together, keeping each frame's index equal to its
 * list position, and then end the mode.
 */
package com.velrovo.cartoonmaker;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.velrovo.cartoonmaker.Views.ButtonImg;

import java.io.File;

class FrameSelectionModeListener implements AbsListView.MultiChoiceModeListener{

	/**
	 * Net number of checked rows, used only to hide the insert items when more than one frame is
	 * checked.
	 */
	int checkedCount;
	Menu menu;
	/**
	 * Top bar background captured when the mode is prepared and put back when the mode ends.
	 */
	Drawable savedBackground;
	final EditFramesActivity activity;
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// Keeps the flag write within the frame list; the menu updates below run either way.
		if(position < activity.frameAdapter.frames.size())
			activity.frameAdapter.frames.get(position).selected = checked;
		activity.frameAdapter.notifyDataSetChanged();
		// A net count of check events in this mode; it is never recomputed from the frames.
		checkedCount += checked ? 1 : -1;
        if( checkedCount > 1)
        {
            menu.findItem(R.id.insert_antes).setVisible(false);
            menu.findItem(R.id.insert_despues).setVisible(false);
        }
        else
        {
            menu.findItem(R.id.insert_antes).setVisible(true);
            menu.findItem(R.id.insert_despues).setVisible(true);
        }
        // The first frame has nowhere to go up, so moving up is hidden whenever it is checked; the
        // last frame hides moving down in the same way.
        if((activity.frameAdapter.getCount() > 0) && (activity.frameAdapter.getFrame(0).selected == true))
            menu.findItem(R.id.moveUp_menu).setVisible(false);
        else
            menu.findItem(R.id.moveUp_menu).setVisible(true);
        if((activity.frameAdapter.getCount() > 0) && activity.frameAdapter.getFrame( activity.frameAdapter.getCount()-1).selected == true)
            menu.findItem(R.id.moveDown_menu).setVisible(false);
        else
            menu.findItem(R.id.moveDown_menu).setVisible(true);
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
	    // Inflate the menu for the CAB
	    MenuInflater inflater = mode.getMenuInflater();
	    inflater.inflate(R.menu.edit_frames_menu, menu);
	    // onItemCheckedStateChanged toggles items through this field, so it must be set before any
	    // item is checked. The list clears its checks without callbacks when a mode ends, so the
	    // count starts again here.
	    this.menu = menu;
	    checkedCount = 0;
	    return true;
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
        ((ButtonImg)activity.findViewById(R.id.buttonPlay)).setEnabled(false);
        ((ButtonImg)activity.findViewById(R.id.buttonFPS)).setEnabled(false);
        ((ButtonImg)activity.findViewById(R.id.buttonShare)).setEnabled(false);
        // Saved before the recolor, because the dark color replaces the bar's drawable.
        savedBackground = activity.findViewById(R.id.menu_sup).getBackground();
        activity.findViewById(R.id.menu_sup).setBackgroundColor(Color.DKGRAY);
	   // False tells the framework that the menu was not changed here.
	   return false;
	}


   @Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
       // Reused as the scan position in every branch.
       int rangeStart = 0;
       if (item.getItemId() == R.id.insert_antes)
       {
         //Calcula la posicion de donde insertar el frame Importado 
           for( rangeStart = 0; rangeStart < activity.frameAdapter.frames.size(); rangeStart++)
           {
               if (activity.frameAdapter.getFrame(rangeStart).selected == true)
               {
                   // The first checked frame wins: with frames 0 to 4 and frame 2 checked,
                   // inserting before gives 2. If nothing is checked, insertIndex keeps its
                   // earlier value.
                   activity.insertIndex = rangeStart;
                   break;
               }
           }
           AlertDialog.Builder builder1 = new AlertDialog.Builder(activity.appContext );
           builder1 = builder1.setTitle(activity.appContext.getResources().getString(R.string.insert_before));
           builder1 = builder1.setMessage(activity.appContext.getResources().getString(R.string.origen_insert));

           // Both choices go to listeners that receive this object; the camera choice here uses
           // ImageCaptureListener, while inserting after uses ImageCaptureAltListener.
           builder1.setPositiveButton( activity.appContext.getResources().getString(R.string.galeria), new GalleryInsertListener(this));

           builder1.setNegativeButton(activity.appContext.getResources().getString(R.string.camara), new ImageCaptureListener(this));
           activity.dialog = builder1.create();
           activity.dialog.show();
       }
       else if (item.getItemId() == R.id.insert_despues)
       {
         //Calcula la posicion de donde insertar el frame Importado 
           for( rangeStart = 0; rangeStart < activity.frameAdapter.frames.size(); rangeStart++)
           {
               if (activity.frameAdapter.getFrame(rangeStart).selected == true)
               {
                   // With frame 2 checked the new frame goes to 3, so a checked last frame gives
                   // an index equal to the frame count.
                   activity.insertIndex = rangeStart+1;
                   break;
               }
           }
           AlertDialog.Builder builder1 = new AlertDialog.Builder(activity.appContext );
           builder1 = builder1.setTitle(activity.appContext.getResources().getString(R.string.insert_after));
           builder1 = builder1.setMessage(activity.appContext.getResources().getString(R.string.origen_insert));

           builder1.setPositiveButton( activity.appContext.getResources().getString(R.string.galeria), new GalleryInsertListener(this));

           builder1.setNegativeButton(activity.appContext.getResources().getString(R.string.camara), new ImageCaptureAltListener(this));
           activity.dialog = builder1.create();
           activity.dialog.show();
       }
       else if (item.getItemId() == R.id.moveUp_menu)
       {
           // Starts at 1 because frame 0 cannot move up. Each run of adjacent checked frames
           // rotates with the unchecked frame above it: with A B C D E and C, D checked, the run
           // covers positions 2 and 3, B is parked, C and D move to 1 and 2, and B lands at 3,
           // giving A C D B E.
           for( rangeStart = 1; rangeStart < activity.frameAdapter.frames.size(); rangeStart++)
           {
               if (activity.frameAdapter.frames.get(rangeStart).selected == true)
               {
                   int rangeEnd = rangeStart + 1;
                   while(rangeEnd < activity.frameAdapter.frames.size() )
                   {
                       if(activity.frameAdapter.frames.get(rangeEnd).selected)
                           rangeEnd++;
                       else
                           break;
                   }
                   // Park the frame above the range at a temporary index while the range shifts up
                   FrameItem2 tempFrame = activity.frameAdapter.getFrame(rangeStart-1);
                   // One past the frame count lies beyond every list position, so while the run
                   // shifts the parked row shares its index with no frame.
                   int tempFrameIndex = activity.frameAdapter.frames.size()+1;
                   CartoonList.database.moveImage(rangeStart -1, tempFrameIndex );
                   int i;
                   for(i = rangeStart; i < rangeEnd; i++)
                   {
                       activity.frameAdapter.frames.set( i-1 , activity.frameAdapter.getFrame(i));
                       activity.frameAdapter.getFrame(i-1).index = i-1;
                       CartoonList.database.moveImage(i, i-1);
                   }
                   activity.frameAdapter.frames.set( i-1 , tempFrame);
                   activity.frameAdapter.getFrame(i-1).index = i-1;
                   CartoonList.database.moveImage(tempFrameIndex, rangeEnd -1 );
                   // The frame at rangeEnd is unchecked or past the end, so the loop's increment
                   // can step over it to the next candidate.
                   rangeStart = rangeEnd;
               }
           }
           activity.frameAdapter.notifyDataSetChanged();
       }
       else if (item.getItemId() == R.id.moveDown_menu)
       {
           // Mirrors moving up: the last frame cannot move down, and each run rotates with the
           // unchecked frame below it. With A B C D E and B, C checked, D is parked, C and B each
           // move down one place, and D lands at 1, giving A D B C E.
           for( rangeStart = 0; rangeStart < activity.frameAdapter.frames.size()-1; rangeStart++)
           {
               if (activity.frameAdapter.frames.get(rangeStart).selected == true)
               {
                   int rangeEnd = rangeStart + 1;
                   while(rangeEnd < activity.frameAdapter.frames.size() )
                   {
                       if(activity.frameAdapter.frames.get(rangeEnd).selected)
                           rangeEnd++;
                       else
                           break;
                   }
                   // Park the frame below the range at a temporary index while the range shifts down
                   FrameItem2 tempFrame = activity.frameAdapter.getFrame(rangeEnd);
                   int tempFrameIndex = activity.frameAdapter.frames.size()+1;
                   CartoonList.database.moveImage(rangeEnd, tempFrameIndex );
                   int i;
                   // Walks the run from its bottom, so each frame is copied into the slot freed
                   // just before and never over a frame that still has to move.
                   for(i = rangeEnd-1; i >= rangeStart; i--)
                   {
                       activity.frameAdapter.frames.set( i+1 , activity.frameAdapter.getFrame(i));
                       activity.frameAdapter.getFrame(i+1).index = i+1;
                       CartoonList.database.moveImage(i, i+1);
                   }
                   activity.frameAdapter.frames.set( i+1 , tempFrame);
                   activity.frameAdapter.getFrame(i+1).index = i+1;
                   CartoonList.database.moveImage(tempFrameIndex, rangeStart );
                   rangeStart = rangeEnd;
               }
           }
           activity.frameAdapter.notifyDataSetChanged();
       }
       else if (item.getItemId() == R.id.delete_menu)
       {
           for( int  i1 = 0; i1 < activity.frameAdapter.frames.size(); i1++) {
               if (activity.frameAdapter.getFrame(i1).selected == true) {
                   // The path is looked up by the frame's stored index, not its list position,
                   // because removals shift list positions while stored indexes stay put until the
                   // renumbering pass below.
                   File frameFile = new File(CartoonList.database.getImagePath(activity.frameAdapter.getFrame(i1).index));
                   // The edited copy sits beside the frame under the same name, with _modif before
                   // .jpg.
                   File frameModif = new File(frameFile.getAbsolutePath().replace(".jpg", "_modif.jpg"));
                   if( frameFile.exists() )
                       frameFile.delete();
                   if( frameModif.exists() )
                       frameModif.delete();

                   CartoonList.database.removeImage(activity.frameAdapter.getFrame(i1).index);
                   activity.frameAdapter.frames.remove(i1);
                   // Steps back so the frame that slid into this position is checked as well.
                   i1--;
               }
           }
           for(int  i2 = 0; i2 < activity.frameAdapter.frames.size(); i2++)
           {
               // Ascending order closes the gaps left by deletions: with A0 B1 C2 D3 and B
               // deleted, C moves from 2 to 1 and D from 3 to 2. Each target index has already
               // been emptied by a deletion or by an earlier move. The in-memory index changes
               // only when the database reports that the move was made.
               if( CartoonList.database.moveImage(activity.frameAdapter.frames.get(i2).index , i2) )
                   activity.frameAdapter.frames.get(i2).index = i2;
           }
           activity.frameAdapter.notifyDataSetChanged();
       }
	   else
	    	return true;
        // Reached only from the five handled items; any other item returns above and leaves the
        // mode open.
        mode.finish();
	    return true;
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
        // Clears every frame's selected flag so rows stop drawing gray once the mode is gone.
        for( int  i = 0; i < activity.frameAdapter.frames.size(); i++)
        {
            activity.frameAdapter.getFrame(i).selected = false;
        }
        activity.frameAdapter.notifyDataSetChanged();
        ((ButtonImg)activity.findViewById(R.id.buttonPlay)).setEnabled(true);
        ((ButtonImg)activity.findViewById(R.id.buttonFPS)).setEnabled(true);
        ((ButtonImg)activity.findViewById(R.id.buttonShare)).setEnabled(true);
        activity.findViewById(R.id.menu_sup).setBackgroundColor(Color.TRANSPARENT);
        // The saved drawable at once replaces the transparent color; if none was saved, the bar is
        // left with no background.
        activity.findViewById(R.id.menu_sup).setBackground(savedBackground);
	}
	
	
  FrameSelectionModeListener( final EditFramesActivity activity ){
		checkedCount = 0;
		this.activity = activity;
	}
}
