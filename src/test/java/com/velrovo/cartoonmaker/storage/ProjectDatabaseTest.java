/*
 * Checks that ProjectDatabase reports the image count of whichever project is selected. It also
 * checks that a new instance opened on the same application reads back the last selected project
 * and its images, so later deletes and removes act on that project.
 */
package com.velrovo.cartoonmaker.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectDatabaseTest {

    @Test
    public void theFrameCountFollowsTheProjectWhateverWasCountedBefore() {
        ProjectDatabase db = new ProjectDatabase(RuntimeEnvironment.getApplication());
        long gato = db.createProject("Gato", 200);
        db.addImage(1, "b", 1f, 0f, 0f, 0f);
        db.addImage(0, "a", 1f, 0f, 0f, 0f);
        db.addImage(2, "c", 1f, 0f, 0f, 0f);
        db.moveImage(2, 3);
        db.moveImage(1, 2);
        db.addImage(1, "x", 1f, 0f, 0f, 0f);
        assertEquals(4, db.getImageCount());

        db.createProject("Perro", 200);
        // Creating Perro selects it, so the count must be Perro's own 0, not the 4 just counted
        // for Gato.
        assertEquals(0, db.getImageCount());
        db.selectProject(gato);
        assertEquals(4, db.getImageCount());

        ProjectDatabase fresh = new ProjectDatabase(RuntimeEnvironment.getApplication());
        // After index 0 is deleted, the test expects the three remaining images in order, with "x"
        // now at 0 and "c" at 2.
        fresh.deleteImage(0, true);
        assertEquals(3, fresh.getImageCount());
        assertEquals("x", fresh.getImagePath(0));
        assertEquals("c", fresh.getImagePath(2));
        fresh = new ProjectDatabase(RuntimeEnvironment.getApplication());
        fresh.removeImage(2);
        assertEquals(2, fresh.getImageCount());
    }
}
