/*
 * Activity that lets the user set a background color with red, green and blue seek bars. onCreate
 * reads the color saved under ColorFondo in the lastProject preferences and splits it into
 * channels. It sets each bar, label and the preview from those channels, and the seek listeners
 * handle later changes. ok_click saves the channels and returns RESULT_OK; cancel_click just
 * finishes.
 */
package com.velrovo.cartoonmaker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class PickColorDialog extends Activity {
	SeekBar redSeekBar, greenSeekBar, blueSeekBar;
	TextView redLabel, greenLabel, blueLabel;
	int red, green, blue;
	View colorPreview;

	public void cancel_click(View v){
		finish();
		return;
	}
	public void ok_click(View v) {
		SharedPreferences prefs = getSharedPreferences("lastProject", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Alpha is forced to 255, so the saved color is always opaque; e.g. red 200, green 100,
		// blue 0 gives 0xFFC86400.
		int color = Color.argb(255, red, green, blue);
		editor.putInt("ColorFondo", color);
		// commit writes synchronously, so the value is stored before RESULT_OK reaches the caller.
		editor.commit();

		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_color_dialog);
		redSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		redLabel = (TextView) findViewById(R.id.textViewR);
		greenSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		greenLabel = (TextView) findViewById(R.id.textViewG);
		blueSeekBar = (SeekBar) findViewById(R.id.seekBar3);
		blueLabel = (TextView) findViewById(R.id.textViewB);
		colorPreview = findViewById(R.id.colorPreview);

		// Color de fondo guardado del último proyecto
		SharedPreferences prefs = getSharedPreferences("lastProject", Context.MODE_PRIVATE);
		// With no saved value, the default 0 gives 0 in every channel.
		int color = prefs.getInt("ColorFondo", 0);

		colorPreview.setBackgroundColor(color);
		red = Color.red(color);
		green = Color.green(color);
		blue = Color.blue(color);
		redSeekBar.setProgress(red);
		redSeekBar.setOnSeekBarChangeListener(new RedSeekListener(PickColorDialog.this));
		redLabel.setText("R: " + red);

		greenSeekBar.setProgress(green);
		greenSeekBar.setOnSeekBarChangeListener(new GreenSeekListener(PickColorDialog.this));
		greenLabel.setText("G: " + green);

		blueSeekBar.setProgress(blue);
		blueSeekBar.setOnSeekBarChangeListener(new BlueSeekListener(PickColorDialog.this));
		blueLabel.setText("B: " + blue);

		// Rebuilding with alpha 255 keeps the preview opaque even when the stored value had a
		// lower alpha, as the default 0 does.
		color = Color.argb(255, red, green, blue);
		colorPreview.setBackgroundColor(color);
	}
}
