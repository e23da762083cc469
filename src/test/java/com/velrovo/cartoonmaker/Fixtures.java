/*
 * Helpers shared by the activity tests for building state and for standing in for the user and for
 * other apps. They write solid-colour JPEGs under the app's cache directory, create and select
 * projects in ProjectDatabase, answer the gallery and camera requests an activity has just
 * started, and dispatch touches. They also advance Robolectric's paused main looper so posted and
 * delayed work runs. readGif decodes an exported GIF with the standard ImageIO reader, so frames,
 * delays and loop count are checked apart from the app's encoder. Helpers that deliver input idle
 * the looper afterwards, so callers can assert right away.
 */
package com.velrovo.cartoonmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.velrovo.cartoonmaker.storage.ProjectDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/** Shared steps of the screen tests: pictures on disk, projects in the database, dialogs, touches. */
final class Fixtures {

    /**
     * Runs every main-looper task that is due now, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock forward by millis, running tasks that fall due on the way, such as
     * postDelayed work and animation steps.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Writes a solid-colour JPEG of w x h. */
    static File jpeg(File file, int color, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates missing parent folders, so callers can name any path under dir().
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the colour close to the original; near still allows for JPEG
            // error.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** A gallery picture: a content Uri that the activity's resolver serves as a JPEG. */
    static Uri gallery(Activity activity, int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The colour in hex makes the Uri differ per colour, so pictures of different colours
        // never share a Uri.
        Uri uri = Uri.parse("content://media/external/images/media/" + Integer.toHexString(color));
        // The supplier makes a new stream on every open, so the activity can read the picture more
        // than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes.toByteArray()));
        return uri;
    }

    /** Answers the gallery pick that the activity just asked for with a picture of that colour. */
    static void pick(Activity activity, int color) {
        // Takes and removes the next recorded start-for-result, so the request must have been
        // started and not yet read.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(gallery(activity, color)));
        idle();
    }

    /** Plays the camera for the capture that the activity just asked for: a JPEG written through the content Uri it was given. */
    static void shoot(Activity activity, int color) throws IOException {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The assertion requires the capture target to be the Uri of the app's FileProvider, as
        // provided builds it for that path.
        Uri out = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        org.junit.Assert.assertEquals(provided(new File(out.getPath())), out);
        File shot = jpeg(new File(dir("camera"), "shot.jpg"), color, 40, 60);
        // Writing goes through the resolver, as an outside camera app would, so the bytes land in
        // whatever file the provider maps the Uri to.
        try (OutputStream to = activity.getContentResolver().openOutputStream(out)) {
            to.write(java.nio.file.Files.readAllBytes(shot.toPath()));
        }
        // A camera given EXTRA_OUTPUT returns no data intent, so null is passed.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
    }

    /** Runs the main looper, for background work, until done holds (20 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1000 rounds of 20 ms, about 20 s in all; on timeout it returns quietly and
        // the caller's assertion reports it. The sleep gives real background threads time to work,
        // while idle runs what they post to the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the activity starts something, for background work. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda hand back the intent it removed from the queue; null is
        // returned if nothing started in time.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A GIF as a standard decoder reads it: frames, size, delay (1/100 s) of the first frame and of each, loop count. */
    static final class Gif {
        /**
         * One decoded image per frame, in file order, with delays at the same index.
         */
        final List<java.awt.image.BufferedImage> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        /**
         * Width and height are those of the first frame; loops stays -1 when the file has no
         * application extension.
         */
        int width, height, delay, loops = -1;
    }

    static Gif readGif(File file) throws IOException {
        Gif gif = new Gif();
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream to count the frames.
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                gif.frames.add(reader.read(i));
                // Each frame's delay comes from its graphic control extension in the native GIF
                // image metadata.
                IIOMetadataNode control = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension").item(0);
                gif.delays.add(Integer.parseInt(control.getAttribute("delayTime")));
            }
            gif.width = reader.getWidth(0);
            gif.height = reader.getHeight(0);
            IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
            gif.delay = gif.delays.get(0);
            if (root.getElementsByTagName("ApplicationExtension").getLength() > 0) {
                // The extension data holds a sub-block id byte followed by the loop count as two
                // little-endian bytes. For example, {1, 0x2C, 0x01} gives 0x12C = 300, and 0 means
                // loop forever.
                byte[] loop = (byte[]) ((IIOMetadataNode) root.getElementsByTagName("ApplicationExtension").item(0)).getUserObject();
                gif.loops = (loop[1] & 0xff) | (loop[2] & 0xff) << 8;
            }
        }
        return gif;
    }

    static int rgb(java.awt.image.BufferedImage image) {
        // The colour at pixel (5, 5) as an ARGB int.
        return image.getRGB(5, 5);
    }

    /** The help bubble shows this text and stands centred over this button. */
    static void assertBubbleOver(Activity activity, int buttonId, String text) {
        View bubble = activity.findViewById(R.id.img_tutorial), button = activity.findViewById(buttonId);
        org.junit.Assert.assertEquals(text, ((android.widget.TextView) activity.findViewById(R.id.tv_help)).getText().toString());
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Compares centres horizontally only: the bubble's x must equal the button's left edge in
        // the window, plus half the button width, minus half the bubble width. For a button at 100
        // px, 80 wide, and a bubble 200 wide, that is 100 + 40 - 100 = 40, within half a pixel.
        org.junit.Assert.assertEquals(at[0] + button.getWidth() / 2 - bubble.getWidth() / 2, bubble.getTranslationX(), 0.5f);
    }

    /** Taps the screen at a point, through the window, as a finger does. */
    static void tap(Activity activity, float x, float y) {
        // Goes through the decor view, so the tap reaches whatever view is on top at that point,
        // such as a help overlay.
        View decor = activity.getWindow().getDecorView();
        touch(decor, MotionEvent.ACTION_DOWN, x, y);
        touch(decor, MotionEvent.ACTION_UP, x, y);
        // The 200 ms lets the click's handlers and short animations run.
        idleFor(200);
    }

    /** A frame stored as the single-frame editor stores it: the picture and its "_modif" source. */
    static File editorFrame(String name, int color) throws IOException {
        File frame = jpeg(new File(dir("peli"), name), color, 40, 60);
        // The _modif copy sits beside the frame, under the frame's full name with _modif appended.
        jpeg(new File(frame.getPath() + "_modif"), color, 40, 60);
        return frame;
    }

    /** A one- or two-finger touch event on a view, at view coordinates {x0, y0, x1, y1}. */
    static void fingers(View view, int action, float... xy) {
        // Takes two numbers per finger, so an odd trailing number is dropped; pointer ids run 0, 1
        // in the order given.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action is used as given, so a second finger appears through a MOVE with two pointers
        // rather than a pointer-down event.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static File dir(String name) {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** Creates a project whose frames are the given files, in order, and leaves it selected. */
    static long project(ProjectDatabase db, String name, int delay, File... frames) {
        long id = db.createProject(name, delay);
        for (int i = 0; i < frames.length; i++) {
            // Frame i becomes image number i, with scale 1, rotation 0 and offset (0, 0).
            db.addImage(i, frames[i].getAbsolutePath(), 1f, 0f, 0f, 0f);
        }
        db.selectProject(id);
        return id;
    }

    static AlertDialog dialog() {
        // The dialog shown last, which must be an AlertDialog for the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so that handlers posted by the button run before the caller asserts.
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The GIF that the export writes and that share and open look for. */
    static File gif(String project) {
        // Registers the gif extension with Robolectric's MimeTypeMap, so type lookups for the file
        // give image/gif.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gif", "image/gif");
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.app_name) + File.separator + project + ".gif");
    }

    /** The content Uri under which the app's provider hands this file to other apps. */
    static Uri provided(File file) {
        // Uses the same authority as the app, ImageUtils.PROVIDER_AUTHORITY, so the Uri compares
        // equal to those the app sends.
        return androidx.core.content.FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), ImageUtils.PROVIDER_AUTHORITY, file);
    }

    static boolean near(int expected, int actual) {
        // Each of red, green and blue may differ by at most 23, and alpha is not compared. For red
        // (255, 0, 0) against (240, 10, 5), the gaps 15, 10 and 5 all pass.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    private Fixtures() {
    }
}
