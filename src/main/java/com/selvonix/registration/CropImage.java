/*
 * Has no layout: onCreate does all the work and finishes in the same call, so the caller only sees
 * the result. On success the picture is re-encoded as JPEG at quality 90 over the original file.
 */
package com.selvonix.registration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * Crops the picture in the file "image-path" to the centre part of ratio "aspectX":"aspectY",
 * writes it back to that file and returns RESULT_OK with "image-path"; RESULT_CANCELED when the
 * file holds no picture.
 */
public class CropImage extends Activity {

	private static final String TAG = "CropImage";
	private static final int MAX_SIDE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("image-path");
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		int aspectY = getIntent().getIntExtra("aspectY", 1);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are loaded.
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			// The sample size doubles until the longer side fits 1024. For example, 3000x2000
			// gives 3000, 1500 and 750, so the sample size is 4.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			int width = bitmap.getWidth();
			// The width is tried first and the height is the limit if it overflows. For example,
			// 800x600 at 1:1 gives a height of 800, which is more than 600, so the crop is 600x600
			// starting at x=100.
			int height = width * aspectY / aspectX;
			if (height > bitmap.getHeight()) {
				height = bitmap.getHeight();
				width = height * aspectX / aspectY;
			}
			Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
					(bitmap.getHeight() - height) / 2, width, height);
			FileOutputStream out = new FileOutputStream(path);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		} catch (Exception e) {
			Log.e(TAG, "at onCreate()", e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
