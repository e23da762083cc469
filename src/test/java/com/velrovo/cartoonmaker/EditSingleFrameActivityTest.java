/*
 * Drives the single-frame editor under Robolectric against a two-frame project and checks what it
 * shows, what it writes to the project database and to disk, and what result it returns. Each test
 * first calls project(), which opens CartoonList so its static database exists, fills that
 * database through Fixtures and selects the project. It then opens the editor through open(),
 * which replaces the activity held in a. Pictures come from Fixtures answering the gallery and
 * camera requests the editor starts, and gestures go straight to mainFrame. The main looper is
 * advanced by hand so that posted and delayed work runs.
 */
package com.velrovo.cartoonmaker;

import static com.velrovo.cartoonmaker.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrovo.cartoonmaker.Views.ButtonImg;
import com.velrovo.cartoonmaker.Views.ImageGestures;
import com.velrovo.cartoonmaker.storage.ProjectDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class EditSingleFrameActivityTest {

    /**
     * Set by project() from CartoonList.database, so it stays null until project() has run.
     */
    private ProjectDatabase db;
    /**
     * The editor opened last; every open call replaces it, and the helpers and assertions act on
     * this latest instance.
     */
    private EditSingleFrameActivity a;

    /** A project "Peli" of two editor frames, red and green; frame 1 is zoomed, turned and moved. */
    private void project() throws Exception {
        // Setting up CartoonList is what fills the static CartoonList.database that the next line
        // reads.
        Robolectric.buildActivity(CartoonList.class).setup();
        db = CartoonList.database;
        // Frame 0 is red and frame 1 green, each a 40 x 60 JPEG with a matching _modif copy; the
        // project delay is 200.
        Fixtures.project(db, "Peli", 200, editorFrame("Frame0", Color.RED), editorFrame("Frame1", Color.GREEN));
        // The arguments after the path are scale, rotation, offset x and offset y. Frame 1
        // therefore gets scale 2, 30 degrees and offset (5, 7), which the first test reads back
        // from mainFrame; in the row these are columns 3 to 6.
        db.updateImage(1, db.getImagePath(1), 2f, 30f, 5f, 7f);
        // Records Peli as the last project under the lastProject preference.
        RuntimeEnvironment.getApplication().getSharedPreferences("lastProject", 0).edit().putString("lastProject", "Peli").commit();
    }

    /**
     * Runs the editor with the given intent through setup(), then lets main-looper tasks that fall
     * due in the next 20 ms run before any assertion.
     */
    private EditSingleFrameActivity open(Intent intent) {
        a = Robolectric.buildActivity(EditSingleFrameActivity.class, intent).setup().get();
        idleFor(20);
        return a;
    }

    /**
     * The frame index travels in the IMG_NUM extra.
     */
    private EditSingleFrameActivity open(int frame) {
        return open(new Intent().putExtra("IMG_NUM", frame));
    }

    /**
     * Cursor on the frame's row; the tests read column 3 as scale, 4 as rotation, and 5 and 6 as
     * the offsets.
     */
    private Cursor row(int frame) {
        return db.queryImage(frame);
    }

    @Test
    public void openingAFrameShowsItAsSavedOverThePreviousOne() throws Exception {
        project();
        // Sets the background colour on every project row directly in SQL, so magenta can only
        // reach the editor through the database.
        db.getWritableDatabase().execSQL("update db_projects set background_color=" + Color.MAGENTA);
        open(1);
        // The editor loads the _modif file beside the stored path, not the stored picture itself.
        assertEquals(db.getImagePath(1) + "_modif", a.mainFrame.imagePath);
        assertEquals(2f, a.mainFrame.getScale(), 0f);
        assertEquals(30f, a.mainFrame.getImageRotation(), 0f);
        assertEquals(5f, a.mainFrame.getOffsetX(), 0f);
        assertEquals(7f, a.mainFrame.getOffsetY(), 0f);
        assertEquals(Color.MAGENTA, a.mainFrame.backgroundColor);
        assertEquals("1", ((TextView) a.findViewById(R.id.numSlide)).getText().toString());
        // For frame 1, the frame before it (frame 0) is shown behind as backFrame.
        assertEquals(View.VISIBLE, a.backFrame.getVisibility());
        assertEquals(db.getImagePath(0), a.backFrame.imagePath);

        open(0);
        // Frame 0 has no frame before it, so backFrame stays hidden.
        assertEquals(View.INVISIBLE, a.backFrame.getVisibility());
        Bitmap drawn = a.mainFrame.getSnapshot();
        // The centre shows the red picture but a point 10 px from the left edge does not, so the
        // 40 x 60 picture is drawn without filling the width.
        assertTrue(near(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)));
        assertFalse(near(Color.RED, drawn.getPixel(10, drawn.getHeight() / 2)));
    }

    @Test
    public void galleryPictureBecomesTheFrameAndIsSaved() throws Exception {
        project();
        open(1);
        // Starts the gallery request that pick answers with a blue 40 x 60 JPEG.
        a.findViewById(R.id.buttonImage).performClick();
        pick(a, Color.BLUE);
        // pick has already idled once; the extra 150 ms lets work posted with a delay after the
        // pick run before the reads below.
        idleFor(150);

        String stored = db.getImagePath(1);
        // The picked picture gets a new Frame file under framesDir instead of keeping the old
        // path.
        assertTrue(stored.startsWith(a.framesDir + "/Frame"));
        Cursor c = row(1);
        // A new picture starts untransformed, with scale 1 and rotation 0.
        assertEquals(1f, c.getFloat(3), 0f);
        assertEquals(0f, c.getFloat(4), 0f);
        assertEquals(stored + "_modif", a.mainFrame.imagePath);
        assertTrue(near(Color.BLUE, BitmapFactory.decodeFile(stored + "_modif").getPixel(5, 5)));
        Bitmap saved = BitmapFactory.decodeFile(stored);
        // The stored picture is rendered at the editor's width, unlike the 40 px source kept in
        // _modif.
        assertEquals(a.mainFrame.getWidth(), saved.getWidth());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Index 2 is past the project's last frame; filling it through carga_img adds a third row,
        // as the count of 3 shows.
        open(2);
        a.carga_img(null);
        pick(a, Color.YELLOW);
        idleFor(150);
        assertEquals(3, db.countImages(false));
    }

    @Test
    public void cameraPhotoBecomesTheFrameAndACancelChangesNothing() throws Exception {
        project();
        open(1);
        String before = db.getImagePath(1);
        // This first capture is cancelled, so the stored path must stay as it was.
        a.camera(null);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
        idleFor(150);
        assertEquals(before, db.getImagePath(1));

        a.findViewById(R.id.buttonCamera).performClick();
        // shoot writes a blue JPEG through the output Uri carried in the request, the way a camera
        // app would.
        shoot(a, Color.BLUE);
        idleFor(150);
        String stored = db.getImagePath(1);
        assertNotEquals(before, stored);
        assertTrue(stored.startsWith(a.framesDir + "/Frame"));
        assertEquals(1f, row(1).getFloat(3), 0f);
        assertTrue(near(Color.BLUE, BitmapFactory.decodeFile(stored + "_modif").getPixel(5, 5)));
        assertEquals(a.mainFrame.getWidth(), BitmapFactory.decodeFile(stored).getWidth());
    }

    @Test
    public void saveStoresTheTransformAndThePictureAsDrawn() throws Exception {
        project();
        open(0);
        // The transform is changed directly on the view, without touches, so the stored values can
        // be compared exactly.
        a.mainFrame.setScale(1.5f);
        a.mainFrame.setOffset(-4f, 9f);
        // Snapshot taken before saving, to compare with the file that is written.
        Bitmap drawn = a.mainFrame.getSnapshot();
        a.findViewById(R.id.buttonSave).performClick();
        idle();

        Cursor c = row(0);
        assertEquals(1.5f, c.getFloat(3), 0f);
        assertEquals(-4f, c.getFloat(5), 0f);
        assertEquals(9f, c.getFloat(6), 0f);
        Bitmap saved = BitmapFactory.decodeFile(db.getImagePath(0));
        // The saved file must match the drawn picture pixel for pixel once the snapshot is copied
        // to the file's bitmap config.
        assertTrue(saved.sameAs(drawn.copy(saved.getConfig(), false)));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Frame saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layersHideAndShowThePreviousFrame() throws Exception {
        project();
        open(1);
        ButtonImg layers = a.findViewById(R.id.buttonLayers);
        // The first click removes the back frame entirely and the button then names the one-layer
        // state; the second click brings both layers back.
        layers.performClick();
        assertEquals(View.GONE, a.backFrame.getVisibility());
        assertEquals(a.getString(R.string.one_layer), layers.text);
        layers.performClick();
        assertEquals(View.VISIBLE, a.backFrame.getVisibility());
        assertEquals(a.getString(R.string.two_layers), layers.text);

        open(0);
        // On frame 0, two clicks end with backFrame gone, because there is no previous frame to
        // show again.
        a.Layers_click(null);
        a.Layers_click(null);
        assertEquals(View.GONE, a.backFrame.getVisibility());
    }

    @Test
    public void rotateModeTurnsThePictureWhichStaysSavedAndComesBack() throws Exception {
        project();
        open(0);
        Bitmap straight = a.mainFrame.getSnapshot();
        a.findViewById(R.id.buttonRotate).performClick();
        // While rotating, every other editing button and the menu are disabled.
        for (int id : new int[]{R.id.buttonSave, R.id.buttonLayers, R.id.buttonImage, R.id.buttonCamera, R.id.buttonReset, R.id.menusup}) {
            assertFalse(a.findViewById(id).isEnabled());
        }
        // The fingers start 100 px apart on a horizontal line, (50, 100) to (150, 100), then stand
        // on a vertical line, (100, 150) to (100, 50). The vector between them turns from (100, 0)
        // to (0, -100), giving -90 degrees on screen. The distance stays 100 and the midpoint
        // stays (100, 100), so scale stays 1 and offset 0.
        fingers(a.mainFrame, MotionEvent.ACTION_DOWN, 50, 100);
        fingers(a.mainFrame, MotionEvent.ACTION_MOVE, 50, 100, 150, 100);
        fingers(a.mainFrame, MotionEvent.ACTION_MOVE, 100, 150, 100, 50);
        fingers(a.mainFrame, MotionEvent.ACTION_UP, 100, 150);
        assertEquals(-90f, a.mainFrame.getImageRotation(), 0.01f);
        assertEquals(0f, a.mainFrame.getOffsetX(), 0.01f);
        assertEquals(1f, a.mainFrame.getScale(), 0.01f);

        // Clicking rotate again leaves the mode and enables the buttons again.
        a.findViewById(R.id.buttonRotate).performClick();
        assertTrue(a.findViewById(R.id.buttonSave).isEnabled());
        assertFalse(a.mainFrame.getSnapshot().sameAs(straight));
        a.save_click(null);
        idle();
        assertEquals(-90f, row(0).getFloat(4), 0.01f);
        // The saved picture is drawn turned, so it differs from the straight snapshot converted to
        // the same config.
        assertFalse(BitmapFactory.decodeFile(db.getImagePath(0)).sameAs(straight.copy(Bitmap.Config.ARGB_8888, false)));

        // Reopening restores the -90 degrees from the row.
        open(0);
        assertEquals(-90f, a.mainFrame.getImageRotation(), 0.01f);
    }

    @Test
    public void resetBringsThePictureBackUntransformedAndSavesIt() throws Exception {
        project();
        open(1);
        // Saves frame 1 as loaded (scale 2, 30 degrees, offset (5, 7)) before the reset.
        a.findViewById(R.id.buttonSave).performClick();
        idle();
        a.findViewById(R.id.buttonReset).performClick();
        idle();
        Bitmap saved = BitmapFactory.decodeFile(db.getImagePath(1));
        // After the reset, the green picture reaches the top centre but not a point 10 px from the
        // left, so it is upright and centred at scale 1 again.
        assertTrue(near(Color.GREEN, saved.getPixel(saved.getWidth() / 2, 5)));
        assertFalse(near(Color.GREEN, saved.getPixel(10, saved.getHeight() / 2)));
        assertEquals(1f, a.mainFrame.getScale(), 0f);
        assertEquals(0f, a.mainFrame.getImageRotation(), 0f);
        assertEquals(0f, a.mainFrame.getOffsetX(), 0f);
        Cursor c = row(1);
        assertEquals(1f, c.getFloat(3), 0f);
        assertEquals(0f, c.getFloat(4), 0f);
        assertEquals(0f, c.getFloat(5), 0f);
        assertEquals(0f, c.getFloat(6), 0f);
    }

    @Test
    public void backgroundColourIsPickedStoredAndDrawn() throws Exception {
        project();
        open(0);
        a.findViewById(R.id.buttonBackground).performClick();
        // The background button starts PickColorDialog for a result.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PickColorDialog.class.getName(), request.getComponent().getClassName());

        // Built from the same request intent. Seek bars 1 to 3 set red, green and blue, as the G
        // label and the preview colour show.
        PickColorDialog picker = Robolectric.buildActivity(PickColorDialog.class, request).setup().get();
        ((SeekBar) picker.findViewById(R.id.seekBar1)).setProgress(10);
        ((SeekBar) picker.findViewById(R.id.seekBar2)).setProgress(200);
        ((SeekBar) picker.findViewById(R.id.seekBar3)).setProgress(30);
        assertEquals("G: 200", ((TextView) picker.findViewById(R.id.textViewG)).getText().toString());
        int chosen = Color.rgb(10, 200, 30);
        assertEquals(chosen, ((android.graphics.drawable.ColorDrawable) picker.findViewById(R.id.colorPreview).getBackground()).getColor());
        // OK ends the dialog with RESULT_OK.
        picker.ok_click(null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());

        // A second dialog, opened without the request, starts at the stored colour with green at
        // 200. Moving red to 255 and then cancelling leaves ColorFondo at the chosen colour.
        PickColorDialog again = Robolectric.buildActivity(PickColorDialog.class).setup().get();
        assertEquals(200, ((SeekBar) again.findViewById(R.id.seekBar2)).getProgress());
        ((SeekBar) again.findViewById(R.id.seekBar1)).setProgress(255);
        again.cancel_click(null);
        assertEquals(chosen, again.getSharedPreferences("lastProject", 0).getInt("ColorFondo", 0));

        // The result carries no data intent, yet the project row ends up with the chosen colour.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertEquals(chosen, db.getProject(ProjectDatabase.currentProjectId).backgroundColor);
        Bitmap saved = BitmapFactory.decodeFile(db.getImagePath(0));
        // This corner of the saved frame lies outside the picture, so it shows the background
        // colour.
        assertTrue(near(chosen, saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2)));
    }

    @Test
    public void helpWalksTheSevenButtonsOnceByItself() throws Exception {
        project();
        // The PrimeraVezSingleFrame extra asks the editor to run its help.
        open(new Intent().putExtra("IMG_NUM", 0).putExtra("PrimeraVezSingleFrame", true));
        View overlay = a.findViewById(R.id.fondo_help);
        // Step n must show text n over button n, in this order.
        String[] texts = a.getResources().getStringArray(R.array.help_array_single_frame);
        int[] buttons = {R.id.buttonSave, R.id.buttonLayers, R.id.buttonRotate, R.id.buttonImage, R.id.buttonCamera, R.id.buttonReset, R.id.buttonBackground};
        // The 600 ms wait lets each step's bubble appear before it is checked.
        idleFor(600);
        for (int step = 0; step < 7; step++) {
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertBubbleOver(a, buttons[step], texts[step]);
            // A tap on the window, here at (160, 300), moves to the next step.
            tap(a, 160, 300);
            idleFor(600);
        }
        assertEquals(View.GONE, overlay.getVisibility());
        // After the seventh step the overlay is gone and the preference is stored as false.
        assertFalse(a.getSharedPreferences("lastProject", 0).getBoolean("PrimeraVezSingleFrame", true));
    }

    @Test
    public void oneFingerDragsAndTwoFingersPinchWithinLimits() throws Exception {
        project();
        ImageGestures frame = open(0).mainFrame;
        // Drag trace: a down and a first move at (50, 50), then a move to (80, 40), give an offset
        // of (30, -10).
        fingers(frame, MotionEvent.ACTION_DOWN, 50, 50);
        fingers(frame, MotionEvent.ACTION_MOVE, 50, 50);
        fingers(frame, MotionEvent.ACTION_MOVE, 80, 40);
        fingers(frame, MotionEvent.ACTION_UP, 80, 40);
        assertEquals(30f, frame.getOffsetX(), 0f);
        assertEquals(-10f, frame.getOffsetY(), 0f);

        // The down holds one pointer; the first move adds a second one 100 px away, which sets the
        // base distance. At 150 px apart the scale is 150 / 100 = 1.5, with no turn because both
        // fingers stay on one line.
        fingers(frame, MotionEvent.ACTION_DOWN, 100, 100);
        fingers(frame, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        fingers(frame, MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
        assertEquals(1.5f, frame.getScale(), 0.001f);
        assertEquals(0f, frame.getImageRotation(), 0f);
        // 800 px apart would be 8 times the base, held at the upper limit of 5.
        fingers(frame, MotionEvent.ACTION_MOVE, 100, 100, 900, 100);
        assertEquals(5f, frame.getScale(), 0f);
        // 10 px apart would be 0.1 times the base, held at the lower limit of 0.4.
        fingers(frame, MotionEvent.ACTION_MOVE, 100, 100, 110, 100);
        assertEquals(0.4f, frame.getScale(), 0f);
        fingers(frame, MotionEvent.ACTION_UP, 100, 100);
    }
}
