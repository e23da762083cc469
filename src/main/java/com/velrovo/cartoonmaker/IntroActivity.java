/*
 * Runs a countdown animation: onCreate posts an IntroAnimRunner after frameDelay on handler, and
 * onDestroy drops every pending callback.
 */
package com.velrovo.cartoonmaker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class IntroActivity extends Activity {

	Handler handler;
	Runnable frameTask;
	Context context;
	int frameCursor = 0;
	int countdownSeconds = 3;
	/**
	 * Three groups of eight drawables, counting down 3, 2, 1.
	 */
	final int[] frameIds = {
			R.drawable.movie_countdown_3_03,
			R.drawable.movie_countdown_3_06,
			R.drawable.movie_countdown_3_09,
			R.drawable.movie_countdown_3_12,
			R.drawable.movie_countdown_3_15,
			R.drawable.movie_countdown_3_18,
			R.drawable.movie_countdown_3_21,
			R.drawable.movie_countdown_3_24,
			R.drawable.movie_countdown_2_03,
			R.drawable.movie_countdown_2_06,
			R.drawable.movie_countdown_2_09,
			R.drawable.movie_countdown_2_12,
			R.drawable.movie_countdown_2_15,
			R.drawable.movie_countdown_2_18,
			R.drawable.movie_countdown_2_21,
			R.drawable.movie_countdown_2_24,
			R.drawable.movie_countdown_1_03,
			R.drawable.movie_countdown_1_06,
			R.drawable.movie_countdown_1_09,
			R.drawable.movie_countdown_1_12,
			R.drawable.movie_countdown_1_15,
			R.drawable.movie_countdown_1_18,
			R.drawable.movie_countdown_1_21,
			R.drawable.movie_countdown_1_24
	};
	/**
	 * 1000 * 3 / 24 = 125 ms per drawable, in integer arithmetic; these initialisers must stay
	 * below countdownSeconds and frameIds, which they read.
	 */
	final int frameDelay = 1000*countdownSeconds/frameIds.length;
	/**
	 * 24 / 3 = 8 drawables per second.
	 */
	final int framesPerSecond = frameIds.length/countdownSeconds;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		context = this;
		handler = new Handler();
		handler.postDelayed(new IntroAnimRunner(IntroActivity.this), frameDelay);

	}

	@Override
	protected void onDestroy() {
		// Leaving before the countdown ends stops it, so the list does not open.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

}
