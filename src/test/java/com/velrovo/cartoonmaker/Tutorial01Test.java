/*
 * Drives the first tutorial screen under Robolectric. Each of the five image buttons must carry an
 * image and its string label. The frame list must show two sample rows indexed "0" and "1". Each
 * of six taps must move the help bubble over the next button, showing that step's help text. The
 * buttons array gives the order the bubble visits, and it wraps after the last button.
 */
package com.velrovo.cartoonmaker;

import static com.velrovo.cartoonmaker.Fixtures.assertBubbleOver;
import static com.velrovo.cartoonmaker.Fixtures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrovo.cartoonmaker.Views.ButtonImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Tutorial01Test {

    @Test
    public void showsLabelledButtonsAndSampleFramesAndEachTouchMovesTheBubble() {
        Tutorial_01 a = Robolectric.buildActivity(Tutorial_01.class).setup().get();
        int[] buttons = {R.id.buttonPlay, R.id.buttonImage, R.id.buttonCamera, R.id.buttonFPS, R.id.buttonShare};
        int[] labels = {R.string.crea_gif, R.string.help, R.string.camara, R.string.frame_rate, R.string.share};
        for (int i = 0; i < 5; i++) {
            ButtonImg button = a.findViewById(buttons[i]);
            assertEquals(a.getString(labels[i]), button.text);
            assertNotNull(button.image);
        }
        ListView list = a.findViewById(R.id.listaFrames);
        assertEquals(2, list.getChildCount());
        assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.txt_index)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.txt_index)).getText().toString());
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.imagen01)).getDrawable());

        String[] texts = a.getResources().getStringArray(R.array.help_array_single_frame);
        ImageView bubble = a.findViewById(R.id.img_tutorial);
        for (int touch = 1; touch <= 6; touch++) {
            tap(a, 160, 300);
            // touch % 5 wraps the sequence: touches 1 to 4 land on buttons 1 to 4, touch 5 goes
            // back to buttonPlay at index 0, and touch 6 goes to buttonImage.
            int step = touch % 5;
            assertBubbleOver(a, buttons[step], texts[step]);
            int[] at = new int[2];
            a.findViewById(buttons[step]).getLocationInWindow(at);
            // The bubble's bottom edge must sit on the button's top, so its translationY equals
            // the button's window y minus the bubble height, within half a pixel.
            assertEquals(at[1] - bubble.getHeight(), bubble.getTranslationY(), 0.5f);
        }
    }
}
