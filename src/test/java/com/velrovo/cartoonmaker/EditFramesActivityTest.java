/*
 * Exercises a project's frame list under Robolectric. Each test seeds project Peli with
 * solid-colour 40x60 JPEG frames, opens the editor on it, and checks that the list and
 * ProjectDatabase agree after adds, moves, deletes, GIF export, delay changes, sharing and the
 * help walkthrough. Colours stand for frames throughout, so a sequence of colours is the expected
 * frame order. Gallery and camera results are fed in with pick() and shoot(), and exports are
 * waited for with awaitStarted() or await().
 */
package com.velrovo.cartoonmaker;

import static com.velrovo.cartoonmaker.Fixtures.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrovo.cartoonmaker.storage.ProjectDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditFramesActivityTest {

    /**
     * Both storage permissions, in the order passed to onRequestPermissionsResult().
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Expected colour for each position when the exported GIF is read back.
     */
    private static final int[] RGBY = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private ActivityController<EditFramesActivity> controller;
    private EditFramesActivity a;
    private ProjectDatabase db;

    /** Opens the frame list on a new project "Peli" whose frames have these colours. */
    private void open(Intent intent, int... colors) throws Exception {
        // CartoonList is built first so that CartoonList.database exists; the test then uses that
        // same database object.
        Robolectric.buildActivity(CartoonList.class).setup();
        db = CartoonList.database;
        File[] frames = new File[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Each frame file gets one colour and is named Frame0, Frame1 and so on in
            // dir("peli").
            frames[i] = jpeg(new File(dir("peli"), "Frame" + i), colors[i], 40, 60);
        }
        project(db, "Peli", 200, frames);
        // Peli is recorded as the last project before the editor starts, as the project list does
        // when it opens one.
        RuntimeEnvironment.getApplication().getSharedPreferences("lastProject", 0).edit().putString("lastProject", "Peli").commit();
        controller = Robolectric.buildActivity(EditFramesActivity.class, intent).setup();
        a = controller.get();
        idle();
    }

    private void open(int... colors) throws Exception {
        open(new Intent(), colors);
    }

    private int[] listColors() {
        int[] colors = new int[a.frameAdapter.getCount()];
        for (int i = 0; i < colors.length; i++) {
            // Also requires each frame's index to equal its list position, so indices must be
            // renumbered after every change.
            assertEquals(i, a.frameAdapter.getFrame(i).index);
            colors[i] = a.frameAdapter.getFrame(i).thumbnail.getPixel(5, 5);
        }
        return colors;
    }

    /** The frames' colours in database order, checked against the list's, which must match. */
    private void assertFrames(int... expected) {
        int[] list = listColors();
        assertEquals(expected.length, list.length);
        // The database count must match as well.
        assertEquals(expected.length, db.countImages(false));
        for (int i = 0; i < expected.length; i++) {
            assertTrue("list " + i, near(expected[i], list[i]));
            // Decodes the stored file at each index, so the database order is checked separately
            // from the list.
            assertTrue("db " + i, near(expected[i], BitmapFactory.decodeFile(db.getImagePath(i)).getPixel(5, 5)));
        }
    }

    private FrameSelectionModeListener select(int... positions) {
        ListView list = a.findViewById(R.id.listaFrames);
        for (int p : positions) {
            // Checking items puts the list into multi-choice mode. The returned listener is the
            // activity's own and holds the action menu.
            list.setItemChecked(p, true);
        }
        return (FrameSelectionModeListener) a.choiceModeListener;
    }

    private void action(int id) {
        ((FrameSelectionModeListener) a.choiceModeListener).menu.performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void showsTheFramesNumberedAndRebuildsThemOnResume() throws Exception {
        open(Color.RED, Color.GREEN);
        ListView list = a.findViewById(R.id.listaFrames);
        // Two children for two frames: unlike the project list, there is no extra entry here.
        assertEquals(2, list.getChildCount());
        // The second frame is labelled 1, so the labels show the zero-based index.
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.txt_index)).getText().toString());
        assertFrames(Color.RED, Color.GREEN);

        // A frame added directly to the database appears once pause and resume have rebuilt the
        // list.
        db.addImage(2, jpeg(new File(dir("peli"), "Frame2"), Color.BLUE, 40, 60).getAbsolutePath(), 1f, 0f, 0f, 0f);
        controller.pause().resume();
        idle();
        assertFrames(Color.RED, Color.GREEN, Color.BLUE);
        assertEquals("2", ((TextView) list.getChildAt(2).findViewById(R.id.txt_index)).getText().toString());
    }

    @Test
    public void tappingAFrameOrNewFrameOpensTheEditor() throws Exception {
        open(Color.RED, Color.GREEN);
        ListView list = a.findViewById(R.id.listaFrames);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditSingleFrameActivity.class.getName(), edit.getComponent().getClassName());
        // Tapping frame 1 passes IMG_NUM 1. The new-frame button below passes the frame count, 2,
        // which is the next free index.
        assertEquals(1, edit.getIntExtra("IMG_NUM", -1));

        a.findViewById(R.id.btn_new_exercise).performClick();
        edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditSingleFrameActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("IMG_NUM", -1));
    }

    @Test
    public void galleryAndCameraAddLastFramesAndACancelledCaptureNothing() throws Exception {
        open(Color.RED);
        // carga_img() opens the gallery, and pick() answers with a green image, which is appended
        // last.
        a.carga_img(null);
        pick(a, Color.GREEN);
        assertFrames(Color.RED, Color.GREEN);

        a.findViewById(R.id.buttonCamera).performClick();
        shoot(a, Color.BLUE);
        assertFrames(Color.RED, Color.GREEN, Color.BLUE);
        String stored = db.getImagePath(2);
        for (String reduced : new String[]{stored, stored + "_modif"}) {
            // Both the stored camera file and its copy with the _modif suffix are 400x600.
            assertEquals(400, BitmapFactory.decodeFile(reduced).getWidth());
            assertEquals(600, BitmapFactory.decodeFile(reduced).getHeight());
        }

        a.camera(null);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // A cancelled capture leaves the three frames unchanged.
        shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertFrames(Color.RED, Color.GREEN, Color.BLUE);
    }

    @Test
    public void selectionInsertsMovesAndDeletesInBothListAndDatabase() throws Exception {
        open(Color.RED, Color.GREEN, Color.BLUE);

        select(1);
        // Insert-before on position 1 places the gallery image at 1 and pushes green and blue
        // down.
        action(R.id.insert_antes);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        pick(a, Color.YELLOW);
        assertFrames(Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE);

        // The insert-after item is visible when one frame is selected.
        assertTrue(select(2).menu.findItem(R.id.insert_despues).isVisible());
        action(R.id.insert_despues);
        // The negative button takes the camera path, so cyan lands just after green, at position
        // 3.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        shoot(a, Color.CYAN);
        assertFrames(Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE);

        select(1, 2);
        // Moving positions 1 and 2 up shifts yellow and green above red: R Y G C B becomes Y G R C
        // B.
        action(R.id.moveUp_menu);
        assertFrames(Color.YELLOW, Color.GREEN, Color.RED, Color.CYAN, Color.BLUE);

        select(0);
        // Moving position 0 down swaps it with position 1: Y G becomes G Y.
        action(R.id.moveDown_menu);
        assertFrames(Color.GREEN, Color.YELLOW, Color.RED, Color.CYAN, Color.BLUE);

        // The paths are saved before the delete so the test can check that the files are gone from
        // disk.
        String yellow = db.getImagePath(1), cyan = db.getImagePath(3);
        select(1, 3);
        action(R.id.delete_menu);
        assertFrames(Color.GREEN, Color.RED, Color.BLUE);
        assertFalse(new File(yellow).exists());
        assertFalse(new File(cyan).exists());
    }

    @Test
    public void createGifAsksForStorageThenWritesItWithProgressAndOpensIt() throws Exception {
        open(Color.RED, Color.GREEN, Color.BLUE);
        File gif = gif("Peli");

        a.findViewById(R.id.buttonPlay).performClick();
        // The first press asks for storage with request code 1; any activity it started is cleared
        // from the record.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a).getNextStartedActivity();
        // Denying both permissions shows no dialog.
        a.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Granting both runs the export, then opens the GIF in a viewer with read permission on
        // the URI.
        a.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent view = awaitStarted(a);

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/gif", view.getType());
        assertEquals(provided(gif), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Gif read = readGif(gif);
        assertEquals(3, read.frames.size());
        // Delay 20 is Peli's 200 ms in the GIF's hundredths of a second, and a loop count of 0
        // repeats forever.
        assertEquals(20, read.delay);
        assertEquals(0, read.loops);
        for (int i = 0; i < 3; i++) {
            assertTrue(near(RGBY[i], rgb(read.frames.get(i))));
        }
        // After the export, the text names frame 3 of 3 while the percent shows 66%, which is two
        // thirds with the fraction dropped.
        assertEquals("Procesando frame 3 de 3", a.progressText.getText().toString());
        assertEquals("66%", a.percentText.getText().toString());
        // The progress image must be one of the film_roll_ drawables.
        String roll = a.getResources().getResourceEntryName(shadowOf(a.progressImage.getDrawable()).getCreatedFromResId());
        assertTrue(roll, roll.startsWith("film_roll_"));
        assertFalse(a.dialog.isShowing());
    }

    @Test
    public void cancelStopsTheExport() throws Exception {
        open(Color.RED, Color.GREEN);
        jpeg(new File(db.getImagePath(0)), Color.RED, 1200, 1800);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.play_video(null);
        // Presses cancel on the progress dialog, then waits until hasPendingChange clears.
        click(a.dialog, AlertDialog.BUTTON_NEGATIVE);
        await(() -> !a.hasPendingChange);
        assertFalse(a.hasPendingChange);
        assertNull(shadowOf(a).getNextStartedActivity());
        // No viewer starts, and the GIF has length 0, which also holds if no file was written.
        assertEquals(0, gif("Peli").length());
    }

    @Test
    public void frameRateDialogShowsAndStoresTheDelay() throws Exception {
        open(Color.RED);
        a.findViewById(R.id.buttonFPS).performClick();
        AlertDialog dialog = dialog();
        EditText delay = dialog.findViewById(R.id.defaultDelay);
        // The dialog shows the current delay, 200.
        assertEquals("200", delay.getText().toString());
        delay.setText("350");
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        // A fresh ProjectDatabase reads back 350, so the change was stored and is not only held in
        // the activity's object.
        ProjectDatabase fresh = new ProjectDatabase(a);
        fresh.selectProject(ProjectDatabase.currentProjectId);
        assertEquals(350, fresh.getDelay());
        assertEquals(350, db.getDelay());

        a.findViewById(R.id.buttonFPS).performClick();
        ((EditText) dialog().findViewById(R.id.defaultDelay)).setText("");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(350, db.getDelay());
    }

    @Test
    public void shareSendsTheGifOnceItExists() throws Exception {
        open(Color.RED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.findViewById(R.id.buttonShare).performClick();
        // Before any export, share only shows a toast.
        assertEquals(a.getString(R.string.la_animacion_no_ha_sido_generada), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // With storage already granted, play_video() exports at once, and awaitStarted() waits for
        // the viewer it opens.
        a.play_video(null);
        awaitStarted(a);
        a.findViewById(R.id.buttonShare).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri sent = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(provided(gif("Peli")), sent);
        // The shared URI reads back the same bytes as the file on disk.
        assertArrayEquals(java.nio.file.Files.readAllBytes(gif("Peli").toPath()), a.getContentResolver().openInputStream(sent).readAllBytes());
    }

    @Test
    public void helpWalksTheFiveButtonsThenCloses() throws Exception {
        // PrimeraVez makes the help overlay show as the editor opens.
        open(new Intent().putExtra("PrimeraVez", true), Color.RED, Color.GREEN);
        View overlay = a.findViewById(R.id.fondo_help);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idleFor(60);
        String[] texts = a.getResources().getStringArray(R.array.help_array_frames);
        int[] buttons = {R.id.buttonPlay, R.id.buttonFPS, R.id.buttonShare, R.id.buttonHelp, R.id.btn_new_exercise};
        // Each tap moves the bubble to the next button in this order, with the matching text.
        // After the fifth tap the overlay hides, and no activity has started.
        for (int step = 0; step < 5; step++) {
            assertBubbleOver(a, buttons[step], texts[step]);
            tap(a, 160, 300);
        }
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The help button starts the walkthrough again at its first text.
        a.findViewById(R.id.buttonHelp).performClick();
        idleFor(60);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(texts[0], ((TextView) a.findViewById(R.id.tv_help)).getText().toString());
    }
}
