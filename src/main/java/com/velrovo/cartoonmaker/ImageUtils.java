package com.velrovo.cartoonmaker;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.FileOutputStream;

/**
 * new Handler() binds to the looper of the thread that first loads this class, so that must be the
 * main thread.
 */
public abstract class ImageUtils implements Runnable {


	/**
	 * The authority of the provider that the manifest declares. It hands the app's files to the
	 * camera and to the apps that show or share the GIF.
	 */
	static final String PROVIDER_AUTHORITY = "com.example.cartoonmaker.provider";

	static Handler handler = null;
	static Runnable saveTask;
	static Bitmap pendingBitmap;
	static String pendingPath;
	static {

		handler = new Handler();
		saveTask = new SaveBitmapTask();
	}


	/**
	 * Replaces the pending pair and drops any queued save, so several calls before it runs write
	 * only the last bitmap. The write happens later, which is why this always returns true.
	 */
	public static boolean saveLater(Bitmap bitmap, String s) {
		pendingBitmap = bitmap;
		pendingPath = s;
		handler.removeCallbacks(saveTask);
		handler.post(saveTask);
		return true;
	}

	/**
	 * Writes the JPEG synchronously at quality 100. It returns false if compress fails, and
	 * rethrows I/O errors as a plain Exception. It also overwrites, and on success clears, the
	 * pending fields that saveLater uses.
	 */
	public static boolean saveJpeg(Bitmap bitmap, String s)
			throws Exception {
		boolean flag = false;
		pendingBitmap = bitmap;
		pendingPath = s;
		try {
			FileOutputStream cameraFile = new FileOutputStream(pendingPath);
			try {
				if (!pendingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, cameraFile))
					return false;
			} finally {
				cameraFile.close();
			}
			pendingBitmap = null;
			pendingPath = null;
			flag = true;

		} catch (Exception e) {
			throw new Exception(e.getLocalizedMessage());
		}

		return flag;
	}


	/**
	 * Scales the bitmap, keeping its aspect ratio, so that it covers
	 * dstWidth x dstHeight.
	 *
	 * @param imgBitmap
	 * @param dstWidth
	 * @param dstHeight
	 * @return Bitmap, or null on failure
	 */
	public static Bitmap scaleToFit(Bitmap imgBitmap, float dstWidth,
									float dstHeight) {

		Bitmap bitmap = null;
		try {
			int srcWidth = imgBitmap.getWidth();
			int srcHeight = imgBitmap.getHeight();

			float dwRatio = srcWidth / dstWidth;
			float dhRatio = srcHeight / dstHeight;
			// The smaller ratio makes the result cover the box. Example: 1000x1200 into 375x600
			// gives ratios 2.67 and 2.0, so the result is 500x600. A null input yields null.
			float wByHRatio = Math.min(dwRatio, dhRatio);
			float dstW = (int) (srcWidth / wByHRatio);

			float dstH = (int) (srcHeight / wByHRatio);

			bitmap = Bitmap.createScaledBitmap(imgBitmap, (int) dstW,
					(int) dstH, false);
		} catch (Exception ex) {
			bitmap = null;
		}
		return bitmap;
	}

}
