/*
 * Exercises the flip-book screen, MainActivity, on a project Peli built from solid-colour frames.
 * open writes each Frame<i>.jpg with its Frame<i>_modif.jpg snapshot, stores the project and
 * records it as the last project. It then starts the activity through a controller, which is kept
 * so tests can pause and resume it. Scrolling is done by dragging the side strips, gallery, camera
 * and dialog answers come from Fixtures, and the GIF export on convertThread is waited for with
 * await. Checks look at the database, the files under projectPath, the frame views and the GIF on
 * disk.
 */
package com.velrovo.cartoonmaker;

import static com.velrovo.cartoonmaker.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velrovo.cartoonmaker.Views.ButtonImg;
import com.velrovo.cartoonmaker.storage.ProjectDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can drive pause and resume on the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    private ProjectDatabase db;

    /** Opens the flip-book on project "Peli" whose frames have these colours, with their snapshots. */
    private void open(int... colors) throws Exception {
        // A ProjectDatabase of the test's own on the application, used for setup and reads
        // alongside the activity's own instance.
        db = new ProjectDatabase(RuntimeEnvironment.getApplication());
        File[] frames = new File[colors.length];
        for (int i = 0; i < colors.length; i++) {
            frames[i] = jpeg(new File(dir("Peli"), "Frame" + i + ".jpg"), colors[i], 40, 60);
            jpeg(new File(dir("Peli"), "Frame" + i + "_modif.jpg"), colors[i], 40, 60);
        }
        project(db, "Peli", 200, frames);
        RuntimeEnvironment.getApplication().getSharedPreferences("lastProject", 0).edit().putString("lastProject", "Peli").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        // The 250 ms lets the activity load the frames into its views.
        idleFor(250);
    }

    /**
     * The slide counter as text, counted from 1, so frame 1 shows as 2.
     */
    private String counter() {
        return a.slideNumber.getText().toString();
    }

    /** Drags a side strip by dy in steps of 50 px and lets the snap animation finish. */
    private void drag(int strip, int dy) {
        View view = a.findViewById(strip);
        float y = 200;
        touch(view, MotionEvent.ACTION_DOWN, 10, y);
        // dy must be a multiple of 50, because moved only changes in steps of 50. dy = -200 gives
        // four moves up to y = 0, and dy = 0 gives none, which is a plain touch.
        for (int moved = 0; moved != dy; moved += Integer.signum(dy) * 50) {
            y += Integer.signum(dy) * 50;
            touch(view, MotionEvent.ACTION_MOVE, 10, y);
        }
        touch(view, MotionEvent.ACTION_UP, 10, y);
        // The 700 ms lets the snap animation finish.
        idleFor(700);
    }

    @Test
    public void opensTheLastProjectAtItsFirstFrameOrAnEmptyNewOne() throws Exception {
        open(Color.RED, Color.GREEN);
        // frameViews[0] shows the current frame and frameViews[1] the next one, placed below it.
        assertEquals(db.getImagePath(0), a.frameViews[0].imagePath);
        assertEquals(db.getImagePath(1), a.frameViews[1].imagePath);
        assertTrue(a.frameViews[1].getY() > a.frameViews[0].getY());
        assertEquals(a.getString(R.string.imagen), ((ButtonImg) a.findViewById(R.id.buttonImage)).getText());
        assertEquals(0, a.currentFrame);

        // With no last project stored, a new project named Primer Proyecto is made and both views
        // stay empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("lastProject", 0).edit().clear().commit();
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(250);
        assertTrue(db.getProjectIdByName("Primer Proyecto") >= 0);
        assertNull(fresh.frameViews[0].imagePath);
        assertNull(fresh.frameViews[1].imagePath);
    }

    @Test
    public void draggingTheStripsScrollsFrameByFrameUpToOneEmptySlot() throws Exception {
        open(Color.RED, Color.GREEN);
        // Dragging the right strip up 200 px moves one frame on and settles the new current frame
        // at y = 0.
        drag(R.id.bordeDer, -200);
        assertEquals(1, a.currentFrame);
        assertEquals("2", counter());
        assertEquals(db.getImagePath(1), a.frameViews[0].imagePath);
        assertEquals(0f, a.frameViews[0].getY(), 0f);
        // A zero drag leaves the frame where it is.
        drag(R.id.bordeDer, 0);
        assertEquals(1, a.currentFrame);

        // Frame 2 is past the last picture, so it is a single empty slot; a further drag stays
        // there.
        drag(R.id.bordeIzq, -200);
        assertEquals(2, a.currentFrame);
        assertEquals("3", counter());
        assertNull(a.frameViews[0].imagePath);
        drag(R.id.bordeIzq, -200);
        assertEquals(2, a.currentFrame);
        assertEquals("3", counter());
        assertEquals(0f, a.frameViews[0].getY(), 0f);

        // Dragging down 250 px goes back one frame only.
        drag(R.id.bordeDer, 250);
        assertEquals(1, a.currentFrame);
        assertEquals("2", counter());
        assertEquals(db.getImagePath(1), a.frameViews[0].imagePath);
    }

    @Test
    public void galleryAndCameraFillTheCurrentFrame() throws Exception {
        // With no frames, the first pick becomes Frame0.jpg under projectPath.
        open();
        a.findViewById(R.id.buttonImage).performClick();
        pick(a, Color.BLUE);
        assertEquals(1, db.countImages(false));
        String path = a.projectPath + "/Frame0.jpg";
        assertEquals(path, db.getImagePath(0));
        assertEquals(path, a.frameViews[0].imagePath);

        a.findViewById(R.id.buttonCamera).performClick();
        // The camera writes into the same frame and path, so the count stays 1 and the file turns
        // yellow.
        shoot(a, Color.YELLOW);
        assertEquals(1, db.countImages(false));
        assertTrue(near(Color.YELLOW, BitmapFactory.decodeFile(db.getImagePath(0)).getPixel(5, 5)));
        assertEquals(path, a.frameViews[0].imagePath);
    }

    @Test
    public void deleteRemovesTheSlideOrOnlyItsPicture() throws Exception {
        open(Color.YELLOW, Color.MAGENTA, Color.BLUE, Color.CYAN);
        // Set directly. The positive answer removes the whole slide, renumbers the files after it
        // and moves to the frame before.
        a.currentFrame = 1;
        a.findViewById(R.id.buttonDelete).performClick();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertSlides(Color.YELLOW, Color.BLUE, Color.CYAN);
        assertEquals(0, a.currentFrame);

        // At frame 0 there is no frame before, so the current frame stays 0.
        a.delete_img(null);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertSlides(Color.BLUE, Color.CYAN);
        assertEquals(0, a.currentFrame);
        assertEquals("1", counter());

        a.currentFrame = 1;
        a.delete_img(null);
        // The negative answer removes only the picture: Frame1.jpg is gone, one picture remains
        // and the current view is empty.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, db.countImages(false));
        assertFalse(new File(a.projectPath, "Frame1.jpg").exists());
        assertNull(a.frameViews[0].imagePath);
    }

    /** The slides' rows, each on its own picture and snapshot of that colour. */
    private void assertSlides(int... colors) {
        // After renumbering, slide i must be Frame<i>.jpg with a matching _modif snapshot, both in
        // its colour.
        assertEquals(colors.length, db.countImages(false));
        for (int i = 0; i < colors.length; i++) {
            assertEquals(new File(a.projectPath, "Frame" + i + ".jpg").getPath(), db.getImagePath(i));
            assertTrue(near(colors[i], BitmapFactory.decodeFile(db.getImagePath(i)).getPixel(5, 5)));
            assertTrue(near(colors[i], BitmapFactory.decodeFile(db.getImagePath(i).replace(".jpg", "_modif.jpg")).getPixel(5, 5)));
        }
    }

    @Test
    public void reloadResetsTheFrameTransform() throws Exception {
        open(Color.RED);
        // Gives frame 0 scale 2, 45 degrees and offset (10, 20) in the row before reloading.
        db.updateImage(0, db.getImagePath(0), 2f, 45f, 10f, 20f);
        a.findViewById(R.id.buttonReload).performClick();
        Cursor c = db.queryImage(0);
        assertEquals(1f, c.getFloat(3), 0f);
        assertEquals(0f, c.getFloat(4), 0f);
        assertEquals(0f, c.getFloat(5), 0f);
        assertEquals(1f, a.frameViews[0].getScale(), 0f);
        assertEquals(0f, a.frameViews[0].getImageRotation(), 0f);
    }

    @Test
    public void delayDialogShowsAndStoresBothDelays() throws Exception {
        open(Color.RED);
        // The dialog shows the project delay and the frame's delay, both 200 here.
        a.findViewById(R.id.buttonFPS).performClick();
        AlertDialog dialog = dialog();
        EditText project = dialog.findViewById(R.id.defaultDelay), image = dialog.findViewById(R.id.imageDelay);
        assertEquals("200", project.getText().toString());
        assertEquals("200", image.getText().toString());
        project.setText("400");
        image.setText("90");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Read through a new database object, so the value must come from storage.
        assertEquals(400, reloadDelay());
        Cursor c = db.queryImage(0);
        assertEquals(90, c.getInt(c.getColumnIndex("img_delay")));

        a.findViewById(R.id.buttonFPS).performClick();
        ((EditText) dialog().findViewById(R.id.imageDelay)).setText("");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(400, reloadDelay());
    }

    private int reloadDelay() {
        ProjectDatabase fresh = new ProjectDatabase(a);
        fresh.selectProject(ProjectDatabase.currentProjectId);
        return fresh.getDelay();
    }

    @Test
    public void playSavesTheFrameWritesTheGifAndOpensIt() throws Exception {
        open(Color.RED, Color.GREEN, Color.BLUE);
        // Moves to frame 1 and removes only its picture, then goes back to frame 0, deletes its
        // snapshot and gives frame 2 a delay of 90 ms.
        drag(R.id.bordeDer, -200);
        a.delete_img(null);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        drag(R.id.bordeDer, 250);
        File snapshot = new File(a.projectPath, "Frame0_modif.jpg");
        snapshot.delete();
        db.getWritableDatabase().execSQL("update db_cartoons set img_delay=90 where img_num=2");
        File gif = gif("Peli");
        a.findViewById(R.id.buttonPlay).performClick();
        // Waits while the export runs in the background, until it starts the viewer.
        Intent view = awaitStarted(a);

        // Playing writes the current frame's snapshot again before encoding.
        assertTrue(snapshot.isFile());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/gif", view.getType());
        assertEquals(provided(gif), view.getData());
        Gif read = readGif(gif);
        // Slots red, empty and blue give two GIF frames, because the empty slot is left out.
        // Delays are in hundredths, so 200 ms becomes 20 and 90 ms becomes 9, and loops 0 repeats
        // forever. The progress text still counts all three slots.
        assertEquals(2, read.frames.size());
        assertEquals(20, read.delay);
        assertEquals(9, (int) read.delays.get(1));
        assertEquals(0, read.loops);
        assertTrue(near(Color.BLUE, rgb(read.frames.get(1))));
        assertEquals("Encoding Frame 3 out of 3", a.progressText.getText().toString());
        assertFalse(a.dialog.isShowing());
    }

    @Test
    public void cancelOrAFailedWriteStopsThePlayExport() throws Exception {
        open(Color.RED, Color.GREEN);
        // A 1200 x 1800 snapshot gives the export more to encode, so the cancel below lands while
        // convertThread is alive.
        jpeg(new File(a.projectPath, "Frame0_modif.jpg"), Color.RED, 1200, 1800);
        a.currentFrame = 2;
        a.play_video(null);
        idle();
        Thread[] animator = new Thread[1];
        await(() -> (animator[0] = a.convertThread) != null);
        assertNotNull(animator[0]);
        // Negative on the progress dialog cancels: the thread ends, nothing is started and the GIF
        // has length 0, which File.length also gives for a missing file.
        click(a.dialog, AlertDialog.BUTTON_NEGATIVE);
        await(() -> !animator[0].isAlive());
        assertFalse(animator[0].isAlive());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, gif("Peli").length());

        gif("Peli").delete();
        // A directory now stands at the GIF's path, so writing the GIF fails; the export then
        // shows the error toast and closes the dialog.
        assertTrue(new File(gif("Peli"), "x").mkdirs());
        a.play_video(null);
        await(() -> !a.dialog.isShowing());
        assertEquals("Ocurri\u00f3 un error", ShadowToast.getTextOfLatestToast());
        assertFalse(a.dialog.isShowing());
    }

    @Test
    public void shareSendsTheProjectGif() throws Exception {
        open(Color.RED);
        a.findViewById(R.id.buttonShare).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertEquals(provided(gif("Peli")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void projectListOpensAndComingBackKeepsProjectAndFrame() throws Exception {
        open(Color.RED, Color.GREEN);
        drag(R.id.bordeDer, -200);
        a.findViewById(R.id.buttonCartoons).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CartoonList.class.getName(), request.getComponent().getClassName());

        // The list is built from the same request and finished at once, and its result is passed
        // back to the flip-book.
        CartoonList list = Robolectric.buildActivity(CartoonList.class, request).setup().get();
        assertNotNull(CartoonList.database);
        list.finish();
        shadowOf(a).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Pausing and resuming must keep frame 1 and the project Peli.
        controller.pause().resume();
        idleFor(250);
        assertEquals(1, a.currentFrame);
        assertEquals(db.getProjectIdByName("Peli"), ProjectDatabase.currentProjectId);
        assertEquals(db.getImagePath(1), a.frameViews[0].imagePath);
    }

    @Test
    public void menuSlidesInAndHidesAfterThreeSeconds() throws Exception {
        open(Color.RED);
        View button = a.findViewById(R.id.buttonMenu), menu = a.findViewById(R.id.menu_inf);
        // Within 600 ms the menu slides in with its bottom on the button's bottom, hiding the
        // button. Three seconds later it has slid down so its top meets the button's bottom, and
        // the button shows again.
        button.performClick();
        idleFor(600);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(button.getY() + button.getHeight(), menu.getY() + menu.getHeight(), 0.5f);

        idleFor(3000);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(button.getY() + button.getHeight(), menu.getY(), 0.5f);
    }

    @Test
    public void leavingStoresTheFrameTransformAndPicture() throws Exception {
        open(Color.RED);
        File snapshot = new File(a.projectPath, "Frame0_modif.jpg");
        snapshot.delete();
        // The transform is set on the view; pausing alone must write it to columns 3 to 6 and
        // write the snapshot again.
        a.frameViews[0].setScale(1.5f);
        a.frameViews[0].setOffset(3f, 4f);
        a.frameViews[0].setImageRotation(15f);
        controller.pause();
        idle();
        Cursor c = db.queryImage(0);
        assertEquals(1.5f, c.getFloat(3), 0f);
        assertEquals(15f, c.getFloat(4), 0f);
        assertEquals(3f, c.getFloat(5), 0f);
        assertEquals(4f, c.getFloat(6), 0f);
        assertTrue(snapshot.isFile());
    }
}
