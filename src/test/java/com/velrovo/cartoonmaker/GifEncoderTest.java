/*
 * Encodes three frames with GifEncoder into memory and reads the bytes back with the standard
 * ImageIO GIF reader. It checks the header, frame count, logical size, delay, loop count and
 * colours. It also checks the order the encoder needs: addFrame fails before start, and a null
 * frame is refused.
 */
package com.velrovo.cartoonmaker;

import static com.velrovo.cartoonmaker.Fixtures.near;
import static com.velrovo.cartoonmaker.Fixtures.readGif;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {

    /**
     * Two-tone picture in which rows from h / 2 down take bottom and the rows above keep top; for
     * h = 48 that is rows 0 to 23 and 24 to 47.
     */
    private static Bitmap picture(int w, int h, int top, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(top);
        for (int y = h / 2; y < h; y++) {
            for (int x = 0; x < w; x++) {
                bitmap.setPixel(x, y, bottom);
            }
        }
        return bitmap;
    }

    @Test
    public void framesComeBackFromAStandardDecoder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        assertFalse(encoder.addFrame(picture(8, 8, Color.RED, Color.RED)));
        assertTrue(encoder.start(out));
        // Delay and repeat are set after start but before the first frame, and the decoder reads
        // back 25 hundredths and a loop count of 0.
        encoder.delay = 25;
        encoder.repeat = 0;
        assertFalse(encoder.addFrame(null));
        int[][] colours = {{Color.RED, Color.BLUE}, {Color.GREEN, Color.YELLOW}, {Color.rgb(120, 60, 200), Color.WHITE}};
        assertTrue(encoder.addFrame(picture(64, 48, colours[0][0], colours[0][1])));
        assertTrue(encoder.addFrame(picture(64, 48, colours[1][0], colours[1][1])));
        // The third frame is half the size; the GIF's size still comes from the first frame, 64 x
        // 48.
        assertTrue(encoder.addFrame(picture(32, 24, colours[2][0], colours[2][1])));
        assertTrue(encoder.finish());

        File file = File.createTempFile("encoded", ".gif");
        Files.write(file.toPath(), out.toByteArray());
        assertEquals("GIF89a", new String(out.toByteArray(), 0, 6, "US-ASCII"));
        Fixtures.Gif gif = readGif(file);
        assertEquals(3, gif.frames.size());
        assertEquals(64, gif.width);
        assertEquals(48, gif.height);
        assertEquals(25, gif.delay);
        assertEquals(0, gif.loops);
        for (int i = 0; i < 2; i++) {
            // Point (10, 5) lies in the top half and (50, 40) in the bottom half of a 64 x 48
            // frame.
            assertTrue(near(colours[i][0], gif.frames.get(i).getRGB(10, 5)));
            assertTrue(near(colours[i][1], gif.frames.get(i).getRGB(50, 40)));
        }
        // Only the top colour of the 32 x 24 frame is checked, since (50, 40) lies outside it.
        assertTrue(near(colours[2][0], gif.frames.get(2).getRGB(10, 5)));
    }
}
