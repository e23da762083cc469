/*
 * Drives the project list activity under Robolectric. Projects are either seeded straight into
 * ProjectDatabase or made through the list's own dialog, and the tests check rows, dialogs,
 * toasts, saved preferences and started activities. Child 0 of the ListView is the new-project
 * entry, so project n sits at child n + 1. Each test seeds its data before open(), so the rows
 * reflect what was stored.
 */
package com.velrovo.cartoonmaker;

import static com.velrovo.cartoonmaker.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrovo.cartoonmaker.storage.ProjectDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CartoonListTest {

    private CartoonList list;
    private ListView listView;

    private void open() {
        // setup() runs the activity through creation and resume before the list view is read.
        list = Robolectric.buildActivity(CartoonList.class).setup().get();
        listView = list.getListView();
        idle();
    }

    private View row(int project) {
        // Project -1 gives the new-project entry at child 0. getChildAt() counts only laid-out
        // children, so this mapping holds while every row fits on screen.
        return listView.getChildAt(project + 1);
    }

    /** Touches a row, as ListTouchListener needs, then taps it and gets the open dialog. */
    private AlertDialog tapRow(int project) {
        View row = row(project);
        touch(listView, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5);
        touch(listView, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5);
        // The position passed is project + 1 to skip the new-project entry, and the id is taken
        // from the adapter at that position.
        listView.performItemClick(row, project + 1, listView.getItemIdAtPosition(project + 1));
        idle();
        return dialog();
    }

    private void createProject(String name, String delay) {
        // Opens the creation dialog from child 0, types the name and delay, and presses OK. The
        // delay is passed as text so that an empty one can be tried.
        row(-1).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.nombreproj)).setText(name);
        ((EditText) dialog.findViewById(R.id.frames)).setText(delay);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void rowsShowNameDateCountAndFirstFrame() throws Exception {
        ProjectDatabase db = new ProjectDatabase(RuntimeEnvironment.getApplication());
        project(db, "Gato", 200, jpeg(new File(dir("g"), "a.jpg"), Color.RED, 30, 40), jpeg(new File(dir("g"), "b.jpg"), Color.BLUE, 30, 40));
        project(db, "Perro", 200);
        open();

        // Three children: the new-project entry plus the two projects.
        assertEquals(3, listView.getChildCount());
        // Dates are shown as dd/MM/yyyy, and both projects were made today.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        View gato = row(0);
        assertEquals("Gato", ((TextView) gato.findViewById(R.id.tituloProject)).getText().toString());
        assertEquals(today, ((TextView) gato.findViewById(R.id.fechaProject)).getText().toString());
        assertEquals("2 Imgs", ((TextView) gato.findViewById(R.id.numSlides)).getText().toString());
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) gato.findViewById(R.id.cartoonThumb)).getDrawable();
        // The thumbnail is the first frame, red, not the second, blue. JPEG is lossy, so the
        // centre pixel is compared with near() rather than for equality.
        assertTrue(near(Color.RED, thumb.getBitmap().getPixel(15, 20)));
        assertEquals("Perro", ((TextView) row(1).findViewById(R.id.tituloProject)).getText().toString());
        // A project with no frames shows a count of 0.
        assertEquals("0 Imgs", ((TextView) row(1).findViewById(R.id.numSlides)).getText().toString());
    }

    @Test
    public void newProjectIsCreatedSelectedAndOpened() {
        open();
        createProject("Uno", "250");

        assertEquals("Proyecto Uno creado", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = list.getSharedPreferences("lastProject", 0);
        // Creating a project also records it as the last project in preferences.
        assertEquals("Uno", prefs.getString("lastProject", null));
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(EditFramesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Uno", started.getStringExtra("PROYECTO"));
        // The first project opens the frame editor with PrimeraVez set, the flag that makes the
        // editor show its help; the second project's intent lacks it.
        assertTrue(started.getBooleanExtra("PrimeraVez", false));
        long id = CartoonList.database.getProjectIdByName("Uno");
        assertEquals(id, ProjectDatabase.currentProjectId);
        // The typed delay, 250, is stored for the new project, which is now the selected one.
        assertEquals(250, CartoonList.database.getDelay());
        // Two children: the new-project entry and Uno.
        assertEquals(2, listView.getChildCount());

        createProject("Dos", "100");
        started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("Dos", started.getStringExtra("PROYECTO"));
        assertFalse(started.hasExtra("PrimeraVez"));
        assertEquals(CartoonList.database.getProjectIdByName("Dos"), ProjectDatabase.currentProjectId);
    }

    @Test
    public void newProjectWithAnExistingNameOrNoDelayIsRefused() {
        open();
        createProject("Uno", "250");
        // Takes Uno's started activity off the record, so that the null checks below only see what
        // the refused attempts start.
        shadowOf(list).getNextStartedActivityForResult();
        createProject("Uno", "300");

        assertEquals(list.getString(R.string.existe_proyecto_nombre), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        // Still only Uno: neither a duplicate name nor an empty delay adds a project, and neither
        // opens the editor.
        assertEquals(1, CartoonList.database.getProjects().size());

        createProject("Dos", "");
        assertEquals(list.getString(R.string.error_al_crear_proy), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        assertEquals(1, CartoonList.database.getProjects().size());
    }

    @Test
    public void openProjectShowsItsFramesInTheFrameList() throws Exception {
        ProjectDatabase db = new ProjectDatabase(RuntimeEnvironment.getApplication());
        project(db, "Gato", 200, jpeg(new File(dir("g"), "a.jpg"), Color.RED, 30, 40));
        project(db, "Perro", 200, jpeg(new File(dir("p"), "a.jpg"), Color.GREEN, 30, 40), jpeg(new File(dir("p"), "b.jpg"), Color.BLUE, 30, 40));
        project(db, "Pez", 200);
        open();

        // Tapping Perro's row and pressing the positive button opens that project.
        click(tapRow(1), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Perro", list.getSharedPreferences("lastProject", 0).getString("lastProject", null));
        assertEquals(db.getProjectIdByName("Perro"), ProjectDatabase.currentProjectId);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(EditFramesActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is fed to a real EditFramesActivity, which must load Perro's two
        // frames from a folder named after the project in the external cache.
        EditFramesActivity frames = Robolectric.buildActivity(EditFramesActivity.class, started).setup().get();
        assertEquals(2, frames.frameAdapter.getCount());
        assertEquals(new File(list.getExternalCacheDir(), "Perro").getPath(), frames.framesPath);

        click(tapRow(0), AlertDialog.BUTTON_POSITIVE);
        started = shadowOf(list).getNextStartedActivityForResult().intent;
        // Opening Gato creates its cache folder and saves that folder's path under "path" in the
        // same preferences file.
        frames = Robolectric.buildActivity(EditFramesActivity.class, started).setup().get();
        File gato = new File(list.getExternalCacheDir(), "Gato");
        assertEquals(gato.getPath(), frames.framesPath);
        assertTrue(gato.isDirectory());
        assertEquals(gato.getPath(), list.getSharedPreferences("lastProject", 0).getString("path", null));
    }

    @Test
    public void openGifViewsTheExportedGifOrSaysItIsMissing() throws Exception {
        ProjectDatabase db = new ProjectDatabase(RuntimeEnvironment.getApplication());
        project(db, "Gato", 200);
        project(db, "Perro", 200);
        open();
        // gif() gives the place where Perro's export is expected. No file exists there yet, so the
        // negative button only shows a toast.
        File gif = gif("Perro");

        click(tapRow(1), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(list.getString(R.string.la_animacion_no_ha_sido_generada), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        gif.getParentFile().mkdirs();
        // An empty file is enough for the list to open a viewer on it.
        assertTrue(gif.createNewFile());
        click(tapRow(1), AlertDialog.BUTTON_NEGATIVE);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/gif", view.getType());
        assertEquals(provided(gif), view.getData());
    }

    @Test
    public void deleteProjectRemovesItAndItsFrames() throws Exception {
        ProjectDatabase db = new ProjectDatabase(RuntimeEnvironment.getApplication());
        File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // Frames are stored in the external cache under the project name. Deleting Perro must
        // remove that folder and leave Gato's file in place.
        File gato = jpeg(new File(cache, "Gato/a.jpg"), Color.RED, 30, 40);
        project(db, "Gato", 200, gato);
        long perro = project(db, "Perro", 200, jpeg(new File(cache, "Perro/a.jpg"), Color.GREEN, 30, 40));
        open();

        View row = row(1);
        touch(listView, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5);
        touch(listView, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5);
        // A long press on the row opens the options menu, and item 0 deletes the project.
        assertTrue(row.performLongClick());
        idle();
        AlertDialog menu = dialog();
        menu.getListView().performItemClick(null, 0, 0);
        idle();

        // Subtracting the new-project entry leaves one project row.
        assertEquals(1, listView.getChildCount() - 1);
        assertEquals("Gato", ((TextView) row(0).findViewById(R.id.tituloProject)).getText().toString());
        assertEquals(-1, db.getProjectIdByName("Perro"));
        // Perro's old id no longer has any stored images.
        db.selectProject(perro);
        assertEquals(0, db.countImages(false));
        assertFalse(new File(cache, "Perro").exists());
        assertTrue(gato.isFile());
    }
}
