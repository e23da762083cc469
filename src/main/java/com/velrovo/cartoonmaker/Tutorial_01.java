/*
 * Tutorial activity that labels the main controls with text and icons over a list holding two
 * sample frames, and attaches a TutorialTouchListener to the fondo_help view. resizeView is a
 * static helper that sizes one of the views v1 to v4 from a box given as x, y, ancho and alto and
 * from the display size. Any result returned to this activity closes it.
 */
package com.velrovo.cartoonmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrovo.cartoonmaker.Views.ButtonImg;

public class Tutorial_01 extends Activity {
	FrameListAdapter adapter;
	Point displaySize;
	Context context;
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_01);
		context = this;
		((ButtonImg) findViewById(R.id.buttonPlay)).text = getResources().getString(R.string.crea_gif);
		((ButtonImg) findViewById(R.id.buttonPlay)).invalidate();
		((ButtonImg) findViewById(R.id.buttonPlay)).loadImage(R.drawable.video_icon, 1);
		((ButtonImg) findViewById(R.id.buttonImage)).text = getResources().getString(R.string.help);
		((ButtonImg) findViewById(R.id.buttonImage)).invalidate();
		((ButtonImg) findViewById(R.id.buttonImage)).loadImage(R.drawable.ic_help_circle_48dp, 1);
		((ButtonImg) findViewById(R.id.buttonCamera)).text = getResources().getString(R.string.camara);
		((ButtonImg) findViewById(R.id.buttonCamera)).invalidate();
		((ButtonImg) findViewById(R.id.buttonCamera)).loadImage(R.drawable.camera_63, 1);
		((ButtonImg) findViewById(R.id.buttonFPS)).text = getResources().getString(R.string.frame_rate);
		((ButtonImg) findViewById(R.id.buttonFPS)).invalidate();
		((ButtonImg) findViewById(R.id.buttonFPS)).loadImage(R.drawable.hourglass1, 1);
		((ButtonImg) findViewById(R.id.buttonShare)).text = getResources().getString(R.string.share);
		((ButtonImg) findViewById(R.id.buttonShare)).invalidate();
		((ButtonImg) findViewById(R.id.buttonShare)).loadImage(R.drawable.share_77, 1);

		// The adapter's frames list is filled directly, so notifyDataSetChanged must follow each
		// change for the ListView to show the new items.
		adapter = new FrameListAdapter(Tutorial_01.this);
		((ListView) findViewById(R.id.listaFrames)).setAdapter(adapter);

		FrameItem firstFrame = new FrameItem(this, BitmapFactory.decodeResource(getResources(), R.drawable.hourglass), 0);
		adapter.frames.add(firstFrame);
		adapter.notifyDataSetChanged();
		FrameItem secondFrame = new FrameItem(this, BitmapFactory.decodeResource(getResources(), R.drawable.hourglass), 1);
		adapter.frames.add(secondFrame);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();

		Display display = getWindowManager().getDefaultDisplay();
		displaySize = new Point();
		display.getSize(displaySize);

		int actionBarHeight = getActionBar().getHeight();
		Toast.makeText(context, "Altura " + actionBarHeight, Toast.LENGTH_SHORT).show();

		findViewById(R.id.fondo_help).setOnTouchListener(new TutorialTouchListener(this));
	}

	/**
	 * Requires the view's params to be RelativeLayout params; for ids other than v1 to v4 the
	 * params are set back unchanged.
	 */
	public static void resizeView(Activity activity, int idVista, int x, int y, int ancho, int alto) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point displaySize = new Point();
		display.getSize(displaySize);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(idVista).getLayoutParams();

		// We get the height of the status bar
		Rect windowRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
		int statusBarHeight = windowRect.top;

		switch (idVista){
		case R.id.v1:
			// v1 spans from the left edge to the box's right edge, and fills the height below the
			// box less the status and action bars; e.g. screen height 1920, y 300, alto 200 and
			// bars 75+150 give 1195.
			params.width = x + ancho;
			
			int actionBarHeight = activity.getActionBar().getHeight(); // We get the action bar height
			actionBarHeight = statusBarHeight + actionBarHeight;
			
			params.height = displaySize.y - y - actionBarHeight - alto;
			break;
		case R.id.v2:
			// v2 spans from x to the right edge, with height y above the box.
			params.width = displaySize.x - x;
			params.height = y;
			break;
		case R.id.v3:
			// v3 has width x and height y + alto, reaching from the top down to the box's bottom
			// edge.
			params.width = x;
			params.height = y + alto;
			break;
		case R.id.v4:
			// v4 takes the width left after x and ancho; e.g. width 1080, x 100, ancho 300 gives
			// 680, with height from y down.
			params.width = displaySize.x - ancho - x;
			params.height = displaySize.y - y;
			break;
		}

		activity.findViewById(idVista).setLayoutParams(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// finish runs for every request and result code, so a return from any started activity
		// closes the tutorial.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
