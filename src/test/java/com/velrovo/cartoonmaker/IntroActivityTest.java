/*
 * Advances the intro animation in 125 ms steps and checks that each step shows the next entry of
 * frameIds. Nothing may start before the 24th step, after which the intro starts CartoonList and
 * finishes.
 */
package com.velrovo.cartoonmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void countdownShowsEachFrameThenOpensTheProjectList() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ImageView view = intro.findViewById(R.id.iv_intro_anim);
        for (int i = 0; i < 24; i++) {
            assertNull(shadowOf(intro).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
            assertEquals(intro.frameIds[i], shadowOf(view.getDrawable()).getCreatedFromResId());
            // Over 24 steps of 125 ms, 3 s in all, the activity finishes only at step 23, the last
            // one.
            assertEquals(i < 23, !intro.isFinishing());
        }
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(CartoonList.class.getName(), started.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
