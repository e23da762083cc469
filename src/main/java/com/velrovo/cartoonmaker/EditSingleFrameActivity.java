/*
 * Screen for editing one frame of a cartoon, the frame whose index arrives as the IMG_NUM extra.
 * onCreate settles the frames folder and labels the toolbar, and every onResume posts a
 * LoadProjectTask that loads this frame and, behind it, the previous one. A new picture comes from
 * the gallery (request 1, ImportImageTask) or the camera (request 2, ProcessCapturedTask), and
 * each keeps two files: projectPath, which save overwrites with mainFrame's snapshot, and
 * projectPath plus _modif, the untransformed source. save_click stores scale, rotation and offsets
 * in the database and writes the snapshot, and a help tour points at the toolbar buttons one by
 * one.
 */
package com.velrovo.cartoonmaker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velrovo.cartoonmaker.Views.ButtonImg;
import com.velrovo.cartoonmaker.Views.ImageGestures;
import com.velrovo.cartoonmaker.storage.ProjectDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class EditSingleFrameActivity extends Activity {

	/**
	 * Editable frame; its scale, rotation and offsets are what save_click stores.
	 */
	ImageGestures mainFrame;
	/**
	 * Previous frame drawn behind mainFrame, shown only when frameIndex > 0 and two layers are on.
	 */
	ImageGestures backFrame;
	int frameIndex;
	/**
	 * Path of this frame's saved picture, without extension. onCreate gives a first value, and
	 * LoadProjectTask, ImportImageTask and ProcessCapturedTask replace it.
	 */
	String projectPath;
	String projectName;
	Context context;
	/**
	 * Full path of a pending camera capture; null when there is none or once SaveCapturedTask has
	 * handled it.
	 */
	String cameraPath;
	String framesDir;
	boolean twoLayers = true;
	/**
	 * True while rotate mode is on, which disables the other toolbar buttons.
	 */
	boolean rotating = false;

	public void Layers_click(View view) {
		// Toggle two/one layers
		twoLayers = !twoLayers;
		// Frame 0 has no previous frame, so backFrame is only made visible for later frames.
		if (twoLayers){
			ButtonImg btnImg = (ButtonImg)findViewById(R.id.buttonLayers);
			btnImg.text = context.getResources().getString(R.string.two_layers);
			btnImg.invalidate();
			if (frameIndex > 0)
				backFrame.setVisibility(View.VISIBLE);
		}else{
			ButtonImg btnImg = (ButtonImg)findViewById(R.id.buttonLayers);
			btnImg.text = context.getResources().getString(R.string.one_layer);
			btnImg.invalidate();
			backFrame.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// Handler() binds to the main thread here, so the import runs after this callback
				// returns and ahead of the LoadProjectTask that onResume posts 10 ms later.
				new Handler().post(new ImportImageTask(EditSingleFrameActivity.this, uri));
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				String modified_path = cameraPath;

				// camera() leaves cameraPath null when it could not create the file, so there is
				// nothing to process.
				if (modified_path == null) {
					break;
				}

				try {
					File old = new File(cameraPath);
					// Drops .jpg from the name, e.g. Frame123.jpg is renamed to Frame123 and the
					// processed copy goes to Frame123_modif, the same extension-less pair an
					// import creates.
					cameraPath = cameraPath.replace(".jpg", "");
					File newFile = new File(cameraPath);

					old.renameTo(newFile);
					modified_path = cameraPath + "_modif";

					Handler han = new Handler();
					han.post(new ProcessCapturedTask(this, modified_path));
				} catch (Exception e) {
					// ignored
				}

			} else {
				// Capture cancelled: forget the path of the file made for it.
				cameraPath = null;
			}

			break;

		case 3:
			if (resultCode == RESULT_OK) {

				// The colour is read from the lastProject preferences under ColorFondo, default 0,
				// not from the result intent.
				SharedPreferences preferences = getSharedPreferences("lastProject", MODE_PRIVATE);
				int colorLayer = preferences.getInt("ColorFondo", 0);

				// Store the new background color of the current project
				SQLiteOpenHelper database = CartoonList.database;
				ContentValues values = new ContentValues();
				values.put("background_color", colorLayer);
				// Writes the colour to this project's row, applies it to mainFrame and saves the
				// frame at once.
				database.getWritableDatabase().update("db_projects", values,
						"id=" + ProjectDatabase.currentProjectId, null);
				mainFrame.backgroundColor = colorLayer;
				save_click(null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_single_frame);
		context = this;

		SharedPreferences preferences = getSharedPreferences("lastProject", MODE_PRIVATE);
		// The field is still null here, so a missing key gives a null name.
		projectName = preferences.getString("lastProject", projectName);

		// A saved folder is reused; otherwise one named after the project is built under a cache
		// folder and stored under path.
		projectPath = preferences.getString("path", "");
		if (projectPath.length() != 0) {
			framesDir = projectPath;
		} else {
			try {
				File root;
				// With && binding tighter than ||, the external cache is chosen on Android N and
				// later, and below N only when external storage is mounted. getExternalCacheDir
				// can return null; the exception from root.getAbsolutePath() then lands in the
				// catch, which uses the internal cache.
				if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						&& Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					root = getExternalCacheDir();

				}
				else {

					root = getCacheDir();
				}

				File projDir = new File(root.getAbsolutePath() + File.separator + projectName);

				if (!projDir.exists()) {

					// Files.createDirectories is available only from API 26; older versions use
					// mkdirs.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						try {
							Files.createDirectories(Paths.get(projDir.getAbsolutePath()));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else
						projDir.mkdirs();
				}

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("path", projDir.getAbsolutePath());
				editor.commit();
				framesDir = projDir.getAbsolutePath();

			} catch (Exception e) {
				// Fallback: the same project folder under the internal cache, stored the same way.
				File cacheRoot = getCacheDir();

				File projDir = new File(cacheRoot.getAbsolutePath() + File.separator + projectName);
				if (!projDir.exists()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						try {
							Files.createDirectories(Paths.get(projDir.getAbsolutePath()));
						} catch (IOException e3) {
							e3.printStackTrace();
						}
					}
					else
						projDir.mkdirs();
				}

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("path", projDir.getAbsolutePath());
				editor.commit();
				framesDir = projDir.getAbsolutePath();
			}
		}

		// First value only; LoadProjectTask replaces it with the stored path when the frame
		// already has a row.
		projectPath = framesDir + File.separator + projectName;

		mainFrame = (ImageGestures) findViewById(R.id.imagen01);
		backFrame = (ImageGestures) findViewById(R.id.imagenFondo);
		backFrame.consumeTouch = false;
		frameIndex = getIntent().getIntExtra("IMG_NUM", 0);
		if (frameIndex > 0) {
			backFrame.setVisibility(View.VISIBLE);
		}

		TextView num = (TextView) findViewById(R.id.numSlide);
		num.setText(frameIndex + "");

		// Each toolbar button gets its label and icon; invalidate redraws it with the new text.
		ButtonImg btnImg = (ButtonImg)findViewById(R.id.buttonSave);
		btnImg.text = getResources().getString(R.string.save);
		btnImg.invalidate();
		((ButtonImg) findViewById(R.id.buttonSave)).loadImage(R.drawable.save, 1.0F);
		btnImg = (ButtonImg)findViewById(R.id.buttonLayers);
		btnImg.text = getResources().getString(R.string.two_layers);
		btnImg.invalidate();
		((ButtonImg) findViewById(R.id.buttonLayers)).loadImage(R.drawable.video_icon, 1.0F);
		btnImg = (ButtonImg)findViewById(R.id.buttonRotate);
		btnImg.text = getResources().getString(R.string.no_rotate);
		btnImg.invalidate();
		((ButtonImg) findViewById(R.id.buttonRotate)).loadImage(R.drawable.reload, 1.0F);
		btnImg = (ButtonImg)findViewById(R.id.buttonImage);
		btnImg.text = getResources().getString(R.string.imagen);
		btnImg.invalidate();
		((ButtonImg) findViewById(R.id.buttonImage)).loadImage(R.drawable.cargar_imagenes, 1.0F);
		btnImg = (ButtonImg)findViewById(R.id.buttonCamera);
		btnImg.text = getResources().getString(R.string.camara);
		btnImg.invalidate();
		((ButtonImg) findViewById(R.id.buttonCamera)).loadImage(R.drawable.camera_63, 1.0F);
		btnImg = (ButtonImg)findViewById(R.id.buttonReset);
		btnImg.text = getResources().getString(R.string.reload);
		btnImg.invalidate();
		((ButtonImg) findViewById(R.id.buttonReset)).loadImage(R.drawable.sync_128, 1.0F);
		btnImg = (ButtonImg)findViewById(R.id.buttonBackground);
		btnImg.text = getResources().getString(R.string.background);
		btnImg.invalidate();
		((ButtonImg) findViewById(R.id.buttonBackground)).loadImage(R.drawable.palette1, 1.0F);

		findViewById(R.id.fondo_help).setVisibility(View.GONE);
		findViewById(R.id.fondo_help).setOnTouchListener(new EditSingleFrameTouchListener(this));

		// The tour starts by itself only when the caller passes PrimeraVezSingleFrame as true.
		if (getIntent().hasExtra("PrimeraVezSingleFrame"))
			if (getIntent().getBooleanExtra("PrimeraVezSingleFrame", false))
				help_click(null);
	}

	/**
	 * Toggles rotate mode: mainFrame.rotationEnabled follows it, the top bar turns dark grey with
	 * the rotate button white, and save, layers, image, camera and reset are disabled until it is
	 * turned off.
	 */
	public void rotate_img(View view) {
		rotating = !rotating;

		findViewById(R.id.buttonSave).setEnabled( !rotating );
		findViewById(R.id.buttonLayers).setEnabled( !rotating );
		if (rotating){
			findViewById(R.id.menusup).setBackgroundColor(Color.DKGRAY);
			findViewById(R.id.buttonRotate).setBackgroundColor(Color.WHITE);
			ButtonImg btnImg = (ButtonImg)findViewById(R.id.buttonRotate);
			btnImg.text = context.getResources().getString(R.string.rotate);
			btnImg.invalidate();
		}else{
			findViewById(R.id.menusup).setBackgroundColor(Color.argb(255, 246, 255, 249));
			findViewById(R.id.buttonRotate).setBackgroundColor(Color.TRANSPARENT);
			ButtonImg btnImg = (ButtonImg)findViewById(R.id.buttonRotate);
			btnImg.text = context.getResources().getString(R.string.no_rotate);
			btnImg.invalidate();
		}
		findViewById(R.id.menusup).setEnabled( !rotating );
		findViewById(R.id.buttonImage).setEnabled( !rotating );
		findViewById(R.id.buttonCamera).setEnabled( !rotating );
		findViewById(R.id.buttonReset).setEnabled( !rotating );
		mainFrame.rotationEnabled = rotating;
	}

	/**
	 * Posts a ViewLocationRunnable for the view 500 ms later, after the smooth scroll that help
	 * steps 0, 5 and 6 start.
	 */
	public void runAfterDelay(View viw) {
		long del = 500;
		viw.postDelayed(new ViewLocationRunnable(EditSingleFrameActivity.this, viw), del);
	}

	/**
	 * Current help step, 0 to 7; help_click resets it to 0 and advanceHelp reads it without
	 * changing it.
	 */
	int helpStep = 0;

	/**
	 * Shows step helpStep. Steps 1 to 4 point at the top centre of layers, rotate, image and
	 * camera; steps 5 and 6 scroll the toolbar and leave positioning to runAfterDelay; step 7
	 * hides the overlay and re-enables help_click.
	 */
	public void advanceHelp() {
		helpEnabled = false;
		int[] locations = new int[2];
		switch (helpStep) {
			case 0:
				((HorizontalScrollView)findViewById(R.id.menu_sup)).smoothScrollTo(0, 0);
				runAfterDelay(findViewById(R.id.buttonSave));
				break;
			case 1:
				findViewById(R.id.buttonLayers).getLocationInWindow(locations);
				// Example: a button at x 300 and 120 wide gives 360, its horizontal centre.
				locations[0] += findViewById(R.id.buttonLayers).getWidth()/2;
				break;

			case 2:
				findViewById(R.id.buttonRotate).getLocationInWindow(locations);
				locations[0] += findViewById(R.id.buttonRotate).getWidth()/2;
				break;

			case 3:
				findViewById(R.id.buttonImage).getLocationInWindow(locations);
				locations[0] += findViewById(R.id.buttonImage).getWidth()/2;
				break;

			case 4:
				findViewById(R.id.buttonCamera).getLocationInWindow(locations);
				locations[0] += findViewById(R.id.buttonCamera).getWidth()/2;
				break;

			case 5:
				findViewById(R.id.buttonCamera).getLocationInWindow(locations);
				int last_x = locations[0];
				findViewById(R.id.buttonReset).getLocationInWindow(locations);
				// Example: camera at x 500 and reset at x 640 scroll the toolbar by 140, bringing
				// reset to where camera was.
				int delta = locations[0] - last_x;
				((HorizontalScrollView) findViewById(R.id.menu_sup)).smoothScrollBy(delta, 0);
				findViewById(R.id.menu_sup).invalidate();
				runAfterDelay(findViewById(R.id.buttonReset));
				return;

			case 6:
				findViewById(R.id.buttonReset).getLocationInWindow(locations);
				int last_x2 = locations[0];
				findViewById(R.id.buttonBackground).getLocationInWindow(locations);
				int delta2 = locations[0] - last_x2;
				((HorizontalScrollView) findViewById(R.id.menu_sup)).smoothScrollBy(delta2, 0);
				runAfterDelay(findViewById(R.id.buttonBackground));
				return;

			case 7:
				findViewById(R.id.fondo_help).setVisibility(View.GONE);
				SharedPreferences preferences = getSharedPreferences("lastProject", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Marks the first-time tour as seen in the lastProject preferences.
					editor.putBoolean("PrimeraVezSingleFrame", false);
					editor.commit();
				helpEnabled = true;
				return;

			default:
				break;

		}

		if (helpStep == 7)
			return;

		positionTutorial(locations);

	}

	/**
	 * Puts the img_tutorial pointer's horizontal centre on location[0] and its bottom 3 px below
	 * location[1], then shows text helpStep. Example: location (360, 100) with an 80 by 60 image
	 * gives view_x 320 and view_y 43. The string array needs an entry for each step shown.
	 */
	public void positionTutorial(int[] location) {
		int dif_y = 3;

		int view_x = location[0] - findViewById(R.id.img_tutorial).getWidth()/2;
		int view_y = location[1] - findViewById(R.id.img_tutorial).getHeight() + dif_y;

		String[] text = getResources().getStringArray(R.array.help_array_single_frame);
		((TextView) findViewById(R.id.tv_help)).setText(text[helpStep]);

		((ImageView) findViewById(R.id.img_tutorial)).setTranslationX(view_x);
		((ImageView) findViewById(R.id.img_tutorial)).setTranslationY(view_y);

		Tutorial_01.resizeView(this, R.id.v1, view_x, view_y,
				findViewById(R.id.img_tutorial).getWidth(),
				findViewById(R.id.img_tutorial).getHeight());

		Tutorial_01.resizeView(this, R.id.v2, view_x, view_y,
				findViewById(R.id.img_tutorial).getWidth(),
				findViewById(R.id.img_tutorial).getHeight());

		Tutorial_01.resizeView(this, R.id.v3, view_x, view_y,
				findViewById(R.id.img_tutorial).getWidth(),
				findViewById(R.id.img_tutorial).getHeight());

		Tutorial_01.resizeView(this, R.id.v4, view_x, view_y,
				findViewById(R.id.img_tutorial).getWidth(),
				findViewById(R.id.img_tutorial).getHeight());

	}

	/**
	 * False while a tour runs, so help_click cannot restart it.
	 */
	boolean helpEnabled = true;

	/**
	 * Restarts the tour at step 0: the overlay fades in over 600 ms and HelpStepTask runs the
	 * first step 50 ms later.
	 */
	public void help_click(View view) {
		if (!helpEnabled)
			return;
		helpStep = 0;
		findViewById(R.id.fondo_help).setVisibility(View.VISIBLE);

		findViewById(R.id.fondo_help).setAlpha(0.0F);

		findViewById(R.id.fondo_help).animate().alpha(1.0F).setDuration(600);
		long del = 50;

		findViewById(R.id.fondo_help).postDelayed(new HelpStepTask(EditSingleFrameActivity.this), del);

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from the gallery, camera or colour picker reloads
		// both layers.
		mainFrame.postDelayed(new LoadProjectTask(EditSingleFrameActivity.this), 10);
		super.onResume();
	}

	public void backColor_click(View view) {
		Intent intent = new Intent(this, PickColorDialog.class);
		this.startActivityForResult(intent, 3);
	}

	public void reset_click(View view) {
		// Reloads the frame's own picture, projectPath plus "_modif" (projectPath holds the
		// picture as drawn), untransformed, and then saves.
		mainFrame.setImagePath(projectPath + "_modif");
		save_click(view);
	}

	/**
	 * Stores path and transform, then writes mainFrame's snapshot over projectPath through
	 * ImageUtils.saveLater, which encodes PNG on a later pass of the main thread. The _modif file
	 * is untouched, so reset_click can reload it.
	 */
	public void save_click(View view) {
		CartoonList.database.updateImage(frameIndex, projectPath, mainFrame.getScale(), mainFrame.getImageRotation(), mainFrame.getOffsetX(), mainFrame.getOffsetY() );
		ImageUtils.saveLater(mainFrame.getSnapshot(), projectPath);

		setResult(RESULT_OK);

		Toast toast = Toast.makeText(context, "Frame saved", Toast.LENGTH_SHORT);
		toast.show();
	}

	public void camera(View view) {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri = null;

		try {
			// An empty Frame<millis>.jpg for the camera to write into.
			File photo = new File(framesDir, "Frame" + System.currentTimeMillis() + ".jpg");
			photo.createNewFile();
			cameraPath = photo.getAbsolutePath();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				imageUri = FileProvider.getUriForFile(context,
						ImageUtils.PROVIDER_AUTHORITY,
						photo);

			}
			else
				imageUri = Uri.fromFile(photo);

			it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		} catch (Exception e) {
			// The camera is still started, without EXTRA_OUTPUT, and the null path makes
			// onActivityResult skip its result.
			cameraPath = null;
		}

		startActivityForResult(it, 2);

	}

	public void carga_img(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

}
