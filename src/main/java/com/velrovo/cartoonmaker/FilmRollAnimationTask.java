/*
 * Animates a film-roll progress image while the activity has a pending change: the background loop
 * ticks every 100 ms, and each tick asks the UI thread to show the raw image for the current frame
 * number.
 */
package com.velrovo.cartoonmaker;

import android.os.AsyncTask;

public class FilmRollAnimationTask extends AsyncTask<Void, Void, Void> {
	
	int resourceId;
	int animationFrame;
	final EditFramesActivity activity;

	@Override
	protected Void doInBackground(Void... params) {

		while(activity.hasPendingChange){
			try {
				publishProgress();
				// Only odd frames play, 1, 3 and so on up to 19; the next step gives 21, which
				// reaches the limit and wraps to 1.
				animationFrame+=2;
				if(animationFrame >= 20 ){
					animationFrame = 1;
				}
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}	
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Set on the UI thread before the loop starts, so the loop runs until other code clears
		// the flag.
		activity.hasPendingChange = true;
	}
	
	@Override
	protected void onProgressUpdate(Void... update) {
		super.onProgressUpdate(update);
		// Pads the number to two digits: frame 3 looks up film_roll_03 and frame 15 looks up
		// film_roll_15.
		resourceId = activity.getResources().getIdentifier("film_roll_" + (animationFrame < 10 ? "0" + animationFrame : animationFrame), "raw", activity.getPackageName());
		activity.progressImage.setImageResource(resourceId);
	}
	
	public FilmRollAnimationTask( final EditFramesActivity activity ){
		this.activity = activity;
		resourceId = 0;
		animationFrame = 1;
	}

}
