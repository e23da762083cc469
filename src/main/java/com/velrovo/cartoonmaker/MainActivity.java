/*
 * Hosts the frame editor for one cartoon project, whose frames are image rows kept through
 * ProjectDatabase. The frames are shown as a vertical stack of ImageGestures views that
 * FrameTouchListener scrolls and snapToFrame settles. Pan, zoom and rotation edits on the top view
 * are written back by saveFrameState on touch-down, in onPause and before export. Menu buttons add
 * frames from the gallery or camera, delete, reset or retime them, switch projects through
 * CartoonList, and export or share the project as a GIF under public Pictures. Most state fields
 * are package-visible and are read and written by the listeners and tasks built on this activity.
 */
package com.velrovo.cartoonmaker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.velrovo.cartoonmaker.Views.ButtonImg;
import com.velrovo.cartoonmaker.Views.ImageGestures;
import com.velrovo.cartoonmaker.Views.RoundButton;
import com.velrovo.cartoonmaker.storage.ProjectDatabase;

import java.io.File;

public class MainActivity extends Activity {
	private RoundButton menuButton;
	private LinearLayout bottomMenu;

	Context context;
	ProjectDatabase database;
	String projectPath;

	/**
	 * Index 0 is the current frame, 1 the next one stacked under the separator, 2 a background
	 * view hidden whenever a drag starts.
	 */
	ImageGestures[] frameViews = new ImageGestures[3];
	boolean touching;
	TextView slideNumber;
	LinearLayout separator;
	/**
	 * Y position of frameViews[0]; the touch listener keeps it between minus one frame height and
	 * 0.
	 */
	int scrollOffset = 0;
	int touchStartOffset;
	/**
	 * Zero-based image number; it may equal getImageCount(), meaning the empty slot where a new
	 * image is added.
	 */
	int currentFrame = 0;
	private int frameTotal = 0;
	private String cameraImagePath;
	/**
	 * Default project, replaced in onCreate by the name saved under "lastProject" when one exists.
	 */
	private String projectName = "Primer Proyecto";
	Uri selectedImageUri = null;
	Handler handler = new Handler();
	Runnable hideMenuRunnable = new AnimationStarter(this);

	AlertDialog dialog;
	Thread convertThread;
	ProgressBar progressBar;
	TextView progressText;
	TextView percentText;
	ImageView progressImage;
	/**
	 * snapIndex is the frame a snap starts from; targetIndex is that frame or the next one,
	 * depending on which way the snap goes.
	 */
	private int snapIndex;
	int targetIndex;

	/**
	 * With up true, the menu button shows again and the menu slides down to the button's bottom
	 * edge. Otherwise the button hides, and the menu slides until its own bottom lines up with the
	 * button's bottom.
	 */
	final void animateMenu(boolean up) {
		if (up) {
			menuButton.setVisibility(View.VISIBLE);
			AnimatorSet anim = new AnimatorSet();
			anim.play ( ObjectAnimator.ofFloat(bottomMenu, LinearLayout.Y, menuButton.getY() + menuButton.getHeight()) );
			anim.setDuration(500);
			anim.setInterpolator (new DecelerateInterpolator() );
			anim.start();
		} else {
			menuButton.setVisibility(View.INVISIBLE);
			bottomMenu.setVisibility(View.VISIBLE);
			AnimatorSet anim = new AnimatorSet();
			// A menu sitting near the top is first moved to the closed position, so it always
			// slides up from below.
			if (bottomMenu.getY() < 100)
				bottomMenu.setY(menuButton.getY() + menuButton.getHeight());
			anim.play ( ObjectAnimator.ofFloat(bottomMenu, LinearLayout.Y, menuButton.getY() + menuButton.getHeight() - bottomMenu.getHeight()) );
			anim.setDuration(500);
			anim.setInterpolator (new DecelerateInterpolator() );
			anim.start();
			handler.removeCallbacks(hideMenuRunnable);
			// Removing before re-posting leaves a single pending hideMenuRunnable, timed from the
			// latest open.
			handler.postDelayed (hideMenuRunnable, 3000);
		}
	}

//		stores the target frame index to snap the image to
	static void snapToFrame(final MainActivity self, float velocity) {
//  get nearest image index
		self.snapIndex = self.currentFrame;
		// This default is replaced in every branch below; each branch ends at 0 (stay) or -height
		// (advance).
		ValueAnimator va = ValueAnimator.ofInt( (int) self.frameViews[0].getY(), -self.frameViews[0].getHeight());

		// velocity is the last move's pixel delta: above 10 (moving down) the frame snaps back to
		// offset 0 and keeps currentFrame; below -10 it slides up to -height and targets the next
		// frame.
		if (velocity > 10) {
			va = ValueAnimator.ofInt( (int) self.frameViews[0].getY(), 0);
			self.targetIndex = self.snapIndex;
		} else if (velocity < -10) {
			va = ValueAnimator.ofInt( (int) self.frameViews[0].getY(), -self.frameViews[0].getHeight());
			self.targetIndex = self.snapIndex + 1;
		} else {
			// A slow release is decided by position; with height 800, Y -300 is above -400 and
			// snaps back, while Y -500 advances.
			if (self.frameViews[0].getY() > -self.frameViews[0].getHeight() / 2) {
				va = ValueAnimator.ofInt( (int) self.frameViews[0].getY(), 0);
				self.targetIndex = self.snapIndex;
			} else {
				va = ValueAnimator.ofInt( (int) self.frameViews[0].getY(), -self.frameViews[0].getHeight());
				self.targetIndex = self.snapIndex + 1;
			}
		}
		// Faster flicks animate quicker, with a 100 ms floor: delta 30 gives 470 ms, delta 450
		// gives 50 and is raised to 100.
		int duration = 500 - Math.abs((int)velocity);

		va.setDuration (duration > 100 ? duration : 100 );
		va.setStartDelay (0);
		va.setInterpolator (new DecelerateInterpolator() );
		va.addUpdateListener (new ScrollUpdateListener(self) );
		va.addListener(new ScrollEndListener (self));
//		past the empty slot after the last frame there is nothing, so settle back on that slot
		if (self.targetIndex > self.database.getImageCount()) {
			va.setIntValues((int) self.frameViews[0].getY(), 0);
			self.targetIndex = self.snapIndex;
		}
//		only animate towards an existing frame or the empty slot after the last one
		if (self.targetIndex  <= self.database.getImageCount() && self.targetIndex >= 0)
			va.start();
	}

	/**
	 * Shows the project's default delay and the current frame's img_delay; DelaySaveListener
	 * receives the layout to read the edited values. Any exception from the query or the inflation
	 * ends the method without a dialog.
	 */
	public void set_framerate(View view) {
		try {
			int defaultDelay = database.getDelay();
			Cursor cursor = database.queryImage(currentFrame);
			int imageDelay = cursor.getInt(cursor.getColumnIndex("img_delay"));
			cursor.close();

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			LinearLayout layout = (LinearLayout ) LayoutInflater.from(context).inflate (R.layout.change_delay, null);
			((EditText)layout.findViewById(R.id.defaultDelay)).setText("" + defaultDelay);
			((EditText)layout.findViewById(R.id.imageDelay)).setText("" + imageDelay);
			builder.setTitle("Change Frame Rate")
					.setView(layout)
					.setPositiveButton("OK", new DelaySaveListener (this, layout))
					.setNegativeButton(android.R.string.cancel, new NoOpClickListener (this));

			dialog = builder.create();
			dialog.show();

		} catch (Exception e) { }
	}

	/**
	 * The photo file is named after currentFrame, so a retake reuses the same Frame<n>.jpg, and
	 * its path waits in cameraImagePath for request code 2. If creating the file or its content
	 * URI fails, the path is null and the camera still opens without EXTRA_OUTPUT.
	 */
	public void camera(View view) {
		Intent i = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		try {
			File imgFile = new File(projectPath, "Frame" + currentFrame + ".jpg");
			imgFile.createNewFile();
			cameraImagePath = imgFile.getAbsolutePath();
			Uri tempUri = FileProvider.getUriForFile(this, ImageUtils.PROVIDER_AUTHORITY, imgFile);
			i.putExtra( MediaStore.EXTRA_OUTPUT, tempUri );
		} catch (Exception e) {
			cameraImagePath = null;
		}
		// Request codes are 1 gallery, 2 camera, 3 project list, matched in onActivityResult.
		startActivityForResult( i, 2 );
	}

	public void carga_img(View view) {
		Intent i = new Intent( Intent.ACTION_PICK );
		i.setType("image/*");
		startActivityForResult( i, 1 );
	}

	/**
	 * The current project name goes out under "PROYECTO"; onActivityResult reads the chosen one
	 * back under the same key.
	 */
	public void cartoonList_click(View view) {
		Intent i = new Intent(MainActivity.this, CartoonList.class);
		i.putExtra("PROYECTO", projectName);
		startActivityForResult( i, 3 );
	}

	/**
	 * Both buttons act: the positive one goes to DeleteSlideListener, and cancel goes to
	 * DeleteImageListener rather than dismissing.
	 */
	public void delete_img(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("Elimina Imagen")
				.setMessage("\u00bfDesea eliminar tambi\u00e9n la diapositiva?")
				.setPositiveButton("OK", new DeleteSlideListener(this))
				.setNegativeButton(android.R.string.cancel, new DeleteImageListener(this));

		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Fills one view with one frame: the path comes from the database, then the stored offset,
	 * zoom and angle are applied. The "0" path is used for every missing image. errorWhere records
	 * the last step reached, for the error toast.
	 */
	public void loadFrame(int frameView, int frameNumber) {
		if (frameNumber < 0) frameNumber = 0;
		int errorWhere = 1;
		try {
			if (frameNumber < database.getImageCount()) {
				errorWhere = 2;
				String frameImagePath = database.getImagePath(frameNumber);

				if (frameImagePath == null) {
					// no image saved there
					frameViews[frameView].setImagePath("0");
					return;
				}
				errorWhere = 3;

				File imgFile = new File(frameImagePath);
				errorWhere = 4;

				if(imgFile.exists() && imgFile.isFile()) {
					frameViews[frameView].setImagePath(frameImagePath);
					Cursor cursor = database.queryImage(frameNumber);
					float imgX = cursor.getFloat(cursor.getColumnIndex("img_x"));
					float imgY = cursor.getFloat(cursor.getColumnIndex("img_y"));
					float imgZ = cursor.getFloat(cursor.getColumnIndex("img_zoom"));
					float imgRotate = cursor.getFloat(cursor.getColumnIndex("img_angle"));
					cursor.close();
					frameViews[frameView].setOffset(imgX, imgY);
					frameViews[frameView].setScale(imgZ);
					frameViews[frameView].setImageRotation(imgRotate);
				} else {
					frameViews[frameView].setImagePath("0");
				}
			} else {
				errorWhere = 6;
				// With frame 0 past the image count (no images at all), the view is left as it is;
				// onResume blanks all three views in that case.
				if (frameNumber == 0) {
					return;
				}
				frameViews[frameView].setImagePath("0");
			}
		} catch (Exception e) {
			Toast.makeText(context, "Error " + errorWhere + "," + frameView + "," + frameNumber + " load: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Acts only on a real image frame with a path on view 0, never on the empty slot. It writes
	 * the transform to the row for this project and frame, then queues a snapshot as
	 * Frame<n>_modif.jpg through ImageUtils.saveLater.
	 */
	public void saveFrameState() {
		if (currentFrame < database.getImageCount() && frameViews[0].imagePath != null) {
			float offsetX = frameViews[0].getOffsetX();
			float offsetY = frameViews[0].getOffsetY();
			float scale = frameViews[0].getScale();
			float rotation = frameViews[0].getImageRotation();

			ContentValues values = new ContentValues();
			values.put("img_zoom", scale);
			values.put("img_angle", rotation);
			values.put("img_x", offsetX);
			values.put("img_y", offsetY);
			database.getWritableDatabase().update("db_cartoons", values,
					"proj_id=" + ProjectDatabase.currentProjectId + " and img_num=" + currentFrame, null);

			ImageUtils.saveLater (frameViews[0].getSnapshot(),
					projectPath
							+ "/" + "Frame" + currentFrame
							+ "_modif"+ ".jpg");
		}

	}

	/**
	 * Request 1 keeps the picked URI and posts FrameLoader, which runs after this callback
	 * returns. Request 2 adds or updates the row for a photo taken. Request 3 switches to another
	 * project.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if( resultCode != RESULT_OK )
					return;
				selectedImageUri = data.getData();
				new Handler().post(new FrameLoader(this));
				break;
			case 2:
				String tempPath = cameraImagePath;

				if( resultCode == RESULT_OK ){
					if (tempPath != null) {
						final int imageCount = database.getImageCount();
						// On the empty slot the photo becomes a new row; otherwise it replaces the
						// current frame's image. Both start at zoom 1 with zero offsets and angle.
						if (currentFrame == imageCount) {
							database.addImage(currentFrame, cameraImagePath, 1.0f, 0f, 0f, 0f);
						} else {
							database.updateImage(currentFrame, cameraImagePath, 1.0f, 0f, 0f, 0f);
						}
						frameViews[0].setImagePath(cameraImagePath);
					} else {
						// A successful capture with no prepared path returns before clearing; a
						// cancelled capture still clears cameraImagePath below.
						return;
					}
				}
				cameraImagePath = null;
				break;
			case 3:
				String selectedProject = data.getStringExtra("PROYECTO");
				if (selectedProject.compareTo(projectName) == 0)
					break;
				projectName = selectedProject;
				// Switching project restarts at frame 0. The project row is created or selected in
				// onResume, which runs after this result.
				currentFrame = 0;
				File cacheDir = getExternalCacheDir();
				File project = new File(cacheDir.getAbsolutePath() + File.separator + projectName);
				if( !project.exists() )
					project.mkdirs();
				projectPath = project.getAbsolutePath();
				break;
		}
	}

	@Override
	protected void onPause() {
		// Saving before super keeps the current frame's edits when the activity is left.
		saveFrameState();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A project missing from the database is created with 15 and starts empty; otherwise it is
		// selected and frameTotal takes its image count.
		if( database.getProjectIdByName(projectName) == -1) {
			database.createProject(projectName, 15);
			frameTotal = 0;
			this.currentFrame = 0;
		} else {
			database.selectProject(database.getProjectIdByName(projectName));
			frameTotal = database.countImages(false);
		}
		if (database.getImageCount() > 0) {
			// SlideResetter is posted on the view after 200 ms instead of running now; with no
			// images, all three views get the empty "0" path.
			frameViews[0].postDelayed(new SlideResetter(this), 200);
		} else {
			frameViews[0].setImagePath("0");
			frameViews[1].setImagePath("0");
			frameViews[2].setImagePath("0");
		}

	}

	float lastTouchY = 0;
	float touchDeltaY = 0;
	float previousTouchY = 0;

	/**
	 * One listener instance serves both edge strips, so a drag on either side drives the same
	 * scroll fields.
	 */
	public View.OnTouchListener frameTouchListener = new FrameTouchListener(this);

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The project folder lives under the app's internal cache dir, named after the last saved
	 * project. The database opened here must exist before onResume uses it. All setup shares one
	 * try, so a failure shows a toast and leaves later views unassigned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = this;

		try {
			File cacheDir = this.getCacheDir();
			SharedPreferences settings = getSharedPreferences("lastProject", MODE_PRIVATE);
			projectName = settings.getString("lastProject", projectName);
			File project = new File(cacheDir.getAbsolutePath() + File.separator + projectName);
			if( !project.exists() ) project.mkdirs();
			projectPath = project.getAbsolutePath();

			database = new ProjectDatabase(context);

			menuButton = (RoundButton) findViewById(R.id.buttonMenu);

			menuButton.loadImage(R.drawable.menu_more, 1);

			ButtonImg newSlideButton = (ButtonImg) findViewById(R.id.buttonNew);

			newSlideButton.loadImage(R.drawable.film_roll_clipart, 1);
			newSlideButton.text = "Bla";
			newSlideButton.invalidate();

			ButtonImg listButton = (ButtonImg) findViewById(R.id.buttonCartoons);

			listButton.loadImage(R.drawable.menu_more, 1);

			ButtonImg imageButton = (ButtonImg) findViewById(R.id.buttonImage);

			imageButton.loadImage(R.drawable.cargar_imagenes, 1);

			ButtonImg cameraButton = (ButtonImg) findViewById(R.id.buttonCamera);

			cameraButton.loadImage(R.drawable.camera_63, 1);
			cameraButton.text = "Captura";

			ButtonImg shareButton = (ButtonImg) findViewById(R.id.buttonShare);

			shareButton.loadImage(R.drawable.share_77, 1);
			shareButton.text = "Comparte";

			ButtonImg reloadButton = (ButtonImg) findViewById(R.id.buttonReload);

			reloadButton.loadImage(R.drawable.reload, 1);
			reloadButton.text = "Reload";

			ButtonImg deleteButton = (ButtonImg) findViewById(R.id.buttonDelete);

			deleteButton.loadImage(R.drawable.icon_delete_64, 1);
			deleteButton.text = "Elimina";

			ButtonImg playButton = (ButtonImg) findViewById(R.id.buttonPlay);

			playButton.loadImage(R.drawable.video_icon, 1);
			playButton.text = "Play";

			ButtonImg fpsButton = (ButtonImg) findViewById(R.id.buttonFPS);

			fpsButton.loadImage(R.drawable.hourglass, 1);
			fpsButton.text = "Delay";

			slideNumber = (TextView) findViewById (R.id.numSlide);
			frameViews[0] = (ImageGestures) findViewById (R.id.imagen01);
			frameViews[1] = (ImageGestures) findViewById (R.id.imagen02);
			frameViews[1].setImageResource(R.drawable.ic_launcher);
			separator = (LinearLayout) findViewById(R.id.separador);
			LinearLayout right = (LinearLayout) findViewById(R.id.bordeDer);
			// Frame scrolling is bound only to the two edge strips, not to the frame views.
			right.setOnTouchListener(frameTouchListener);
			LinearLayout left = (LinearLayout) findViewById(R.id.bordeIzq);
			left.setOnTouchListener(frameTouchListener);
			frameViews[2] = (ImageGestures) findViewById(R.id.imagenFondo);
			frameViews[0].backgroundColor = Color.BLACK;
			frameViews[1].backgroundColor = Color.BLACK;
			frameViews[2].backgroundColor = Color.BLACK;
			frameViews[2].setVisibility(View.INVISIBLE);
			bottomMenu = (LinearLayout) findViewById(R.id.menu_inf);
		} catch (Exception e) {
			Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The current frame is saved first, so the export reads up-to-date edits. The dialog's
	 * progress views are kept in package-visible fields, and cancel passes the running task to
	 * CancelTaskListener.
	 */
	public void play_video(View view) {
		saveFrameState();

		LayoutInflater procFactory = LayoutInflater.from(context);
		View converter = procFactory.inflate(R.layout.convert_layout, null);

		progressBar = (ProgressBar) converter.findViewById(R.id.progreso);
		progressBar.setProgress(0);
		progressText = (TextView) converter.findViewById(R.id.textoProgreso);
		progressText.setText("");
		percentText = (TextView) converter.findViewById(R.id.textoPorcentaje);
		percentText.setText("0%");

		VideoView videoPlayer = (VideoView) converter.findViewById(R.id.videoProgreso);

		final GifExportTask task = new GifExportTask(MainActivity.this);

		progressImage = (ImageView) converter.findViewById(R.id.imageProgreso);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("Creando Animaci\u00f3n")
				.setView(converter)
				.setNegativeButton(android.R.string.cancel, new CancelTaskListener (this, task) );
		dialog = builder.create();
		// The output is Pictures/<app name>/<project>.gif in public external storage. The export
		// starts after the save queued above, so it reads the current frame as saved.
		final String gifPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ File.separator + context.getResources().getString(R.string.app_name)
				+ File.separator + projectName + ".gif";
		handler.post(new Runnable() {
			@Override
			public void run() {
				task.execute(gifPath);
			}
		});
		dialog.show();
	}

	/**
	 * Rewrites the current row with the same path and an identity transform (zoom 1, zero offsets
	 * and angle), then reloads it, undoing pan, zoom and rotation.
	 */
	public void reload_img(View view) {
		String modifiedPath = database.getImagePath(currentFrame);
		database.updateImage(currentFrame, modifiedPath, 1, 0, 0, 0);
		loadFrame(0, currentFrame);
	}

	public void share_click(View view) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// Shares the GIF that play_video writes: <shared Pictures>/<app label>/<project>.gif.
		String filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.getAbsolutePath() + File.separator
				+ context.getResources().getString(context.getApplicationInfo().labelRes)
				+ File.separator + projectName + ".gif";
		File gifFile = new File(filename);

		// The MIME type comes from the file extension through MimeTypeMap, so the ".gif" name
		// decides what receiving apps are offered.
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(gifFile).toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, ImageUtils.PROVIDER_AUTHORITY, gifFile));
		sendIntent.setType(mimeType);
		startActivity(sendIntent);
		return;
	}

	/**
	 * Opens the bottom menu, which schedules its own hide 3 s later through animateMenu.
	 */
	public void tools (View view) {
		animateMenu(false);
	}
}
