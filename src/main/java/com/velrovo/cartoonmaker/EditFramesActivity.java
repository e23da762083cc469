/*
 * Shows the current project's frames as a list and lets the user add frames by gallery pick,
 * camera or the single-frame editor, then export the frames as a GIF and share it. Frames live in
 * the static CartoonList.database. onResume rebuilds the list from it, while results returned to
 * onActivityResult insert into both the database and the adapter at insertIndex, which each
 * launching method sets first. The camera flow also carries the new file's location in
 * pendingImagePath between launch and result. Export and sharing pass through
 * checkStoragePermission, whose request code lets onRequestPermissionsResult retry the same action
 * once permission is granted. GIF export and its progress animation run side by side on a
 * two-thread pool that onDestroy shuts down.
 */
package com.velrovo.cartoonmaker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.velrovo.cartoonmaker.Views.ButtonImg;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditFramesActivity extends Activity {

	Context appContext;
	FrameAdapter frameAdapter;

	String projectName;
	
	/**
	 * Absolute path of the camera's output file, set by camera() and read and cleared when request
	 * 2 returns. It is null when the file could not be prepared.
	 */
	String pendingImagePath;
	/**
	 * Directory holding this project's frame files, resolved in onCreate before any frame is
	 * added.
	 */
	String framesPath;

	/**
	 * List position where the next incoming frame goes. Every method that launches another
	 * activity sets it first, because the result arrives later in onActivityResult.
	 */
	int insertIndex;
	
	ProgressBar progressBar;
	TextView progressText;
	TextView percentText;
	/**
	 * Holds whichever dialog was built last, either the GIF progress dialog or the frame-rate
	 * dialog.
	 */
	AlertDialog dialog;
	ImageView progressImage;
	Thread workerThread;
	
	/**
	 * Two threads let GifExporter and FilmRollAnimationTask, both started in play_video, run at
	 * the same time instead of one waiting for the other.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_frames);
		appContext = this;
		
		frameAdapter = new FrameAdapter(this);

		SharedPreferences prefs = getSharedPreferences("lastProject", MODE_PRIVATE);
		// The fallback is the field itself, still null at this point, so a missing key leaves
		// projectName null.
		projectName = prefs.getString("lastProject", projectName);
		
		// Each project keeps its frames in <external cache>/<project name>, resolved on every
		// opening and stored under "path" for the single-frame editor opened from here.
		// getExternalCacheDir can return null when shared storage is unavailable. The
		// resulting exception falls back to the internal cache directory.
		try {
			File dir = getExternalCacheDir();
			File temp = new File(dir.getAbsolutePath() + File.separator + projectName);
			if (!temp.exists()) {
				temp.mkdirs();
			}

			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("path", temp.getAbsolutePath());
			ed.commit();

			framesPath = temp.getAbsolutePath();
		} catch (Exception e) {
			File dir = getCacheDir();
			File temp = new File(dir.getAbsolutePath() + File.separator + projectName);
			if (!temp.exists()) {
				temp.mkdirs();
			}
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("path", temp.getAbsolutePath());
			ed.commit();

			framesPath = temp.getAbsolutePath();
		}
		
		
		((ListView) findViewById(R.id.listaFrames)).setAdapter(frameAdapter);
		((ListView) findViewById(R.id.listaFrames)).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		((ListView) findViewById(R.id.listaFrames)).setMultiChoiceModeListener(choiceModeListener);
		((ListView) findViewById(R.id.listaFrames)).setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int posicion, long arg3) {
				// Tapping a row opens that frame in the single-frame editor under request code 4.
				// The editor also gets the stored "PrimeraVezSingleFrame" flag, which defaults to
				// true when unset.
				Intent intent = new Intent(appContext, EditSingleFrameActivity.class);
				intent.putExtra("IMG_NUM", posicion);
				intent.putExtra("PrimeraVezSingleFrame", firstTimeFrames = getSharedPreferences("lastProject", MODE_PRIVATE).getBoolean("PrimeraVezSingleFrame" , true));
				insertIndex = posicion;
				intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
				startActivityForResult(intent, 4);
			}
		});
		
		ButtonImg playButton = (ButtonImg) findViewById(R.id.buttonPlay);
		playButton.text = getResources().getString(R.string.crea_gif);
		playButton.invalidate();
		((ButtonImg) findViewById(R.id.buttonPlay)).loadImage(R.drawable.video_icon, 1.0f);
		ButtonImg cameraButton = (ButtonImg) findViewById(R.id.buttonCamera);
		cameraButton.text = getResources().getString(R.string.camara);
		cameraButton.invalidate();
		((ButtonImg) findViewById(R.id.buttonCamera)).loadImage(R.drawable.camera_63, 1.0f);
		
		ButtonImg fpsButton = (ButtonImg) findViewById(R.id.buttonFPS);
		fpsButton.text = getResources().getString(R.string.frame_rate);
		fpsButton.invalidate();
		((ButtonImg) findViewById(R.id.buttonFPS)).loadImage(R.drawable.hourglass1, 1.0f);
		
		ButtonImg shareButton = (ButtonImg) findViewById(R.id.buttonShare);
		shareButton.text = getResources().getString(R.string.share);
		shareButton.invalidate();
		((ButtonImg) findViewById(R.id.buttonShare)).loadImage(R.drawable.share_77, 1.0f);
		
		ButtonImg helpButton = (ButtonImg) findViewById(R.id.buttonHelp);
		helpButton.text = getResources().getString(R.string.help);
		helpButton.invalidate();
		((ButtonImg) findViewById(R.id.buttonHelp)).loadImage(R.drawable.ic_help_circle_48dp, 1.0f);
		
		
		findViewById(R.id.fondo_help).setVisibility(View.GONE);
		// Each tap on the overlay advances one tutorial step and reaches nothing under it. Step 5
		// hides the overlay.
		findViewById(R.id.fondo_help).setOnTouchListener(new FrameTouchListener2(this));
		
		// Launching with "PrimeraVez" set to true starts the tutorial at once.
		if (getIntent().hasExtra("PrimeraVez") && getIntent().getBooleanExtra("PrimeraVez", false)) {
			help_click(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt from the database on every resume, so edits saved by the
		// single-frame editor appear on return. Each stored path shows its "_modif" copy, for
		// example "Frame12.jpg" becomes "Frame12_modif.jpg", and replace acts on every ".jpg" in
		// the path.
		ArrayList<String> bitmaps = CartoonList.database.getImagePaths();
		frameAdapter.frames.clear();
		for (int i = 0; i < bitmaps.size(); i++) {
			String modifiedPath = bitmaps.get(i).replace(".jpg", "_modif.jpg");
			frameAdapter.frames.add(new FrameItem2(frameAdapter.activity, modifiedPath, i));
		}
		frameAdapter.notifyDataSetChanged();
	}

	
	public void carga_img(View view){
		// A picked image is appended, so the index is the current frame count. Request code 1 is
		// handled in onActivityResult.
		insertIndex = frameAdapter.getCount();
		Intent intent=new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

	public void camera(View view){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {

			// The photo is appended after the last frame.
			insertIndex = frameAdapter.getCount();
			// The millisecond timestamp keeps file names distinct. The file is created up front so
			// the app's provider can hand it to the camera through EXTRA_OUTPUT.
			File photograph = new File(framesPath, "Frame" + System.currentTimeMillis() + ".jpg");
			photograph.createNewFile();

			pendingImagePath = photograph.getAbsolutePath();

			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, ImageUtils.PROVIDER_AUTHORITY, photograph));
		} catch (Exception ex) {
			// Without a prepared file the camera still opens, but with no EXTRA_OUTPUT. Request 2
			// then finds a null path and inserts nothing.
			pendingImagePath = null;
		}

		startActivityForResult(intent, 2);	
	}

	/**
	 * Checks if the app has permission to read and write device storage.
	 * If not, the user is prompted to grant it.
	 */
	public boolean checkStoragePermission(int id) {
		try {
			// Below API 16 the permission is treated as already held.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				return true;
			}
			
			int permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int permissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			
			// Only one permission is requested per call, write before read. Each request returns
			// false, and id comes back as the request code to onRequestPermissionsResult, which
			// repeats the action.
			if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, id);
					return false;
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);
					return false;
				}
			} else if (permissionRead != PackageManager.PERMISSION_GRANTED) {
				
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, id);
					return false;
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, id);
					return false;
				}
			} else {
				return true;
			}
		}
		catch(Exception e) {
			return false;
		}
	}

	/**
	 * Current tutorial step, 0 to 5, read by updateTutorialPosition.
	 */
	int helpStep = 0;
    
	public void updateTutorialPosition() {
		final int[] positions = new int[2];
		// Steps 0 to 4 each point at one control. The window coordinates of its top-left corner
		// are shifted right by half its width to give the top-center point.
		switch (helpStep) {
		case 0:
			findViewById(R.id.buttonPlay).getLocationInWindow(positions);
			positions[0] += findViewById(R.id.buttonPlay).getWidth()/2;
			break;
			
		case 1:
			findViewById(R.id.buttonFPS).getLocationInWindow(positions);
			positions[0] += findViewById(R.id.buttonFPS).getWidth()/2;
			break;
			
		case 2:
			findViewById(R.id.buttonShare).getLocationInWindow(positions);
			positions[0] += findViewById(R.id.buttonShare).getWidth()/2;
			break;
			
		case 3:
			findViewById(R.id.buttonHelp).getLocationInWindow(positions);
			positions[0] += findViewById(R.id.buttonHelp).getWidth()/2;
			break;
			
		case 4:
			findViewById(R.id.btn_new_exercise).getLocationInWindow(positions);
			positions[0] += findViewById(R.id.btn_new_exercise).getWidth()/2;
			break;
			
		case 5:
			findViewById(R.id.fondo_help).setVisibility(View.GONE);
			return;
		}
		
		// Centers the tutorial image horizontally over that point and puts its bottom 3 px below
		// it. Example: a button at (100, 800) with width 80 gives the point (140, 800), and a
		// 60x40 image then goes to (110, 763).
		int posX = positions[0]-findViewById(R.id.img_tutorial).getWidth()/2;
		int posY = positions[1]-findViewById(R.id.img_tutorial).getHeight()+3;
		((TextView) findViewById(R.id.tv_help)).setText(getResources().getStringArray(R.array.help_array_frames)[helpStep]);
		((ImageView) findViewById(R.id.img_tutorial)).setTranslationX(posX);
		((ImageView) findViewById(R.id.img_tutorial)).setTranslationY(posY);
		
		// The four views v1 to v4 are sized from the image's rectangle, using the same position
		// and size.
		Tutorial_01.resizeView(this, R.id.v1, posX, posY, findViewById(R.id.img_tutorial).getWidth(), findViewById(R.id.img_tutorial).getHeight());
		Tutorial_01.resizeView(this, R.id.v2, posX, posY, findViewById(R.id.img_tutorial).getWidth(), findViewById(R.id.img_tutorial).getHeight());
		Tutorial_01.resizeView(this, R.id.v3, posX, posY, findViewById(R.id.img_tutorial).getWidth(), findViewById(R.id.img_tutorial).getHeight());
		Tutorial_01.resizeView(this, R.id.v4, posX, posY, findViewById(R.id.img_tutorial).getWidth(), findViewById(R.id.img_tutorial).getHeight());
	}

	public void help_click(View v) {
		helpStep = 0;
		
		// The 50 ms delay lets the overlay be laid out first, so getWidth and getLocationInWindow
		// return real values instead of zeros.
		findViewById(R.id.fondo_help).setVisibility(View.VISIBLE);

		findViewById(R.id.fondo_help).postDelayed(new Runnable() {
			@Override
			public void run() {
				updateTutorialPosition();
			}
		}, 50);
	}
	
	private boolean firstTimeFrames = true;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case 1: {
			if (resultCode == RESULT_OK){
				// The import is posted to the main thread's queue, so it runs after
				// onActivityResult returns.
				Uri archivoCargado = data.getData();
				new Handler().post(new ImportFrameRunnable(this,archivoCargado));  
			}
			break;
		}
			
		case 2: {
			// As in the single-frame editor, the photo loses its ".jpg" and is stored, and the
			// editable copy goes to "_modif", both reduced to cover 375x600 as a gallery pick is.
			// If writing them fails, the error is swallowed and the frame is still inserted.
			String savedPath = pendingImagePath;
			if (resultCode == Activity.RESULT_OK) {
				if (savedPath != null) {
					try {
						pendingImagePath = savedPath.replace(".jpg", "");
						new File(savedPath).renameTo(new File(pendingImagePath));
						String modifiedPath = pendingImagePath + "_modif";
						Bitmap reducido = ImageUtils.scaleToFit(BitmapFactory.decodeFile(pendingImagePath), 375.0f, 600.0f);
						ImageUtils.saveJpeg(reducido, pendingImagePath);
						ImageUtils.saveJpeg(reducido, modifiedPath);

					}
					catch (Exception e) {
					}

					// The current frame count. When the photo is appended, insertIndex equals it
					// and nothing shifts.
					int lastFrameIndex = CartoonList.database.countImages(false);
					
					// shift the following frames one place to make room for the new one
					if (insertIndex != lastFrameIndex) {
						// Frames move from the last one backward so none is overwritten. Example:
						// with 3 frames and insertIndex 1, frame 2 goes to 3, then 1 goes to 2,
						// and the new frame takes slot 1.
						for (int i = lastFrameIndex - 1; i >= insertIndex; i--) {
							CartoonList.database.moveImage(i, i + 1);
						}
					}
					
					CartoonList.database.addImage(insertIndex, pendingImagePath, 1.0f, 0.0f, 0.0f, 0.0f);
					FrameItem2 childView = new FrameItem2(this, pendingImagePath, insertIndex);
					// The adapter is updated directly so the new row shows without waiting for
					// onResume.
					frameAdapter.insertFrame(childView, insertIndex);
				}
			}
			// Cleared after any outcome, cancel included, so a later result cannot reuse a stale
			// path.
			pendingImagePath = null;
			break;

		}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int permissionsRequest, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(permissionsRequest, permissions, grantResults);
		
		// An empty result array leaves this true. play_video and share_click still re-check the
		// permission before acting.
		boolean allGranted = true; // check all permissions are granted
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				break;
			}
		}
		if (!allGranted) {
			return;
		}
		
		// The request code is the id passed to checkStoragePermission, so the granted action runs
		// again.
		switch (permissionsRequest) {
		case 1: // play button
			if (allGranted) play_video(null);
			break;
			
		case 2: // share button
			if (allGranted) share_click(null);
			break;
		}
	}
	
	public void play_video(View view) {
		if (!checkStoragePermission(1)) return;
		
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(appContext);
		final View mView = layoutInflaterAndroid.inflate(R.layout.convert_layout, null);
		
		// The progress views are kept in fields instead of locals, so they stay reachable through
		// the activity handed to the export and animation tasks.
		progressBar = (ProgressBar) mView.findViewById(R.id.progreso);
		progressBar.setProgress(0);
		
		progressText = (TextView) mView.findViewById(R.id.textoProgreso); 
		progressText.setText("");
		
		percentText = (TextView) mView.findViewById(R.id.textoPorcentaje); 
		percentText.setText("0%");
		
		final VideoView videoPreview = (VideoView) mView.findViewById(R.id.videoProgreso);
		final GifExporter gifExporter = new GifExporter(this);
		progressImage = (ImageView) mView.findViewById(R.id.imageProgreso);
		
		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(appContext);
		
		alertDialogBuilderUserInput.setTitle(appContext.getResources().getString(R.string.creando_gif))
		.setView(mView)
		.setNegativeButton(android.R.string.cancel, new CancelTaskListener2(this, gifExporter)); 
		
		dialog = alertDialogBuilderUserInput.create();
		
		// The GIF goes to <shared Pictures>/<app_name>/<projectName>.gif.
		String directory_name = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ File.separator + appContext.getResources().getString(R.string.app_name);
		
		String file_name = directory_name +  File.separator + projectName + ".gif";
		// The output path is the task's only argument. The animation task starts on the second
		// pool thread, and the dialog appears once both are queued.
		gifExporter.executeOnExecutor(executor, file_name);
		new FilmRollAnimationTask(this).executeOnExecutor(executor);
		dialog.show();
	}

	public void set_framerate(View view) {
		try {
			// The field is pre-filled with the database's current delay. The OK listener gets the
			// whole layout to read the new value back.
			int delay = CartoonList.database.getDelay();
			LayoutInflater layoutInflaterAndroid = LayoutInflater.from(appContext);
			final LinearLayout mView = (LinearLayout) layoutInflaterAndroid.inflate(R.layout.change_delay, null);
			((EditText) mView.findViewById(R.id.defaultDelay)).setText(delay + "");

			AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(appContext);
			alertDialogBuilderUserInput.setTitle(appContext.getResources().getString(R.string.change_frame_rate)).setView(mView)
					.setPositiveButton("OK", new DelayInputListener(this, mView))
					.setNegativeButton(android.R.string.cancel, new NoOpClickListener2(this));
			dialog = alertDialogBuilderUserInput.create();
			dialog.show();
		}
		catch(Exception e) {
		}
	}

	public void share_click(View view){
		if (!checkStoragePermission(2)) return;
		
		// Looks for the same path play_video writes to, so sharing needs an earlier export.
		String final_route = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ File.separator + appContext.getResources().getString(R.string.app_name) + File.separator + projectName + ".gif";
		
		File file = new File(final_route);
		
		if (!file.exists()) {
			Toast.makeText(appContext, getResources().getString(R.string.la_animacion_no_ha_sido_generada), Toast.LENGTH_SHORT).show();
			return;
		}

		Uri uri = Uri.fromFile(file);
		// The file URI serves only to derive the MIME type from the extension, for example "gif"
		// gives "image/gif". The file itself is handed over as a content URI from the app's
		// FileProvider.
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, ImageUtils.PROVIDER_AUTHORITY, file));
		intent.setType(mimeType);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Lets a running export finish, then ends the pool's threads.
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Attached in onCreate to the frame list's modal multi-choice mode. It receives the activity.
	 */
	AbsListView.MultiChoiceModeListener choiceModeListener = new FrameSelectionModeListener(this);
	
	boolean hasPendingChange = false;
	
	public void addCartoonClick(View view) {
		// A blank frame is created in the editor at the end of the list, under the same request
		// code 4 as editing an existing frame.
		int newFrameAt = frameAdapter.getCount();

		Intent intent = new Intent(appContext, EditSingleFrameActivity.class);
		intent.putExtra("IMG_NUM", newFrameAt);
		// Reads the editor's first-run flag anew each time, defaulting to true, and also keeps it
		// in firstTimeFrames.
		firstTimeFrames = getSharedPreferences("lastProject", MODE_PRIVATE).getBoolean("PrimeraVezSingleFrame" , true);
		intent.putExtra("PrimeraVezSingleFrame", firstTimeFrames);
		insertIndex = newFrameAt;
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		startActivityForResult(intent, 4);
	}
}
