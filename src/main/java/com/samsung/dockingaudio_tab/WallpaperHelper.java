package com.samsung.dockingaudio_tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.dockingaudio_tab.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class WallpaperHelper {

	public static String SCALED_WALLPAPER = "scaledForWallpaper.png";
	public static String SCALED_BACKGROUND = "scaledForBackground.png";

	public static Bitmap prepareWallpaper(Context context, String new_wallpaper_path) {
		
		if(context == null)
			return null;
		
		// This path yields null without decoding anything.
		if (new_wallpaper_path.equals("drawable/bg"))
			return null;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Screen pixels are the target size, passed to getPreview in height, width order.
		int screenHeight = display.getHeight();
		int screenWidth = display.getWidth();

		Bitmap image = WallpaperHelper.getPreview(new_wallpaper_path, screenHeight, screenWidth);
		// Null when the file can't be decoded or the result has no pixels.
		if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0)
			return null;

		return image;
	}

	public static String getFullSavedPath(String filename) {

		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

		// Example: SCALED_WALLPAPER gives <external
		// storage>/Android/data/com.samsung.dockingaudio_tab/scaledForWallpaper.png.
		String fullFilename = extStorageDirectory + "/Android/data/com.samsung.dockingaudio_tab/" + filename;

		return fullFilename;
	}

	/**
	 * Compare sizes of given width and height and calculate required
	 * coefficient to resize image
	 * 
	 * @return 0 in case of error (input parameters are not valid), 1 if the
	 *         image is less than display, and the scale coefficient otherwise
	 */
	private static int getResizeCoefficient(int imgHeight, int imgWidth,
			int scrHeight, int scrWidth) {

		// all cases are impossible
		if (imgHeight < 0 || imgWidth < 0 || scrHeight < 0 || scrWidth < 0)
			return 0;

		// image is smaller than the screen, keep its size
		if (imgHeight < scrHeight || imgWidth < scrWidth)
			return 1;

		// Scales by the image's longer side, and integer division rounds down. Example: 3000x1700
		// on a 1280x800 screen gives 3000/1280 = 2.
		if (imgHeight <= imgWidth) {
			// return coefficient for width
			return imgWidth / scrWidth;
		} else
			return imgHeight / scrHeight; // return coefficient for height
	}

	private static Bitmap getPreview(String filePAth, int newHeight, int newWidth) {

		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels. An outWidth or
		// outHeight of -1 means the file could not be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePAth, options);

		if (options.outWidth != -1 && options.outHeight != -1) {
			int coef = WallpaperHelper.getResizeCoefficient(options.outHeight, options.outWidth,
					newHeight, newWidth);
			// Fresh options turn bounds-only decoding off. inSampleSize 2 halves each side, and
			// values below 1 act as 1.
			options = new BitmapFactory.Options();
			options.inSampleSize = coef;
			bitmap = BitmapFactory.decodeFile(filePAth, options);
		}

		return bitmap;
	}

	public static boolean saveToTempFile(Bitmap imgBitmap, String file_path) {
		
		boolean saved = false;
			
		// A null or empty path returns false without writing anything.
		if((file_path != null) && !file_path.isEmpty()) {
			try {
			 // create directory
			int index = file_path.lastIndexOf("/");
	        String dir_path = file_path.substring(0, index);
	        File fileDir = new File(dir_path);
	        // Parent directories are created first so the output stream can open the file.
	        fileDir.mkdirs();
	        // create file
	        File outputFile = new File(file_path);
	        FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            boolean compressed;
            try {
                // PNG is lossless, so the quality argument 0 is ignored.
                compressed = imgBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                bos.flush();
            } finally {
                bos.close();
            }
	        fileOutputStream.close();
	        // True only when the bitmap was written and both streams closed without an exception.
	        saved = compressed;
	        
			} catch (FileNotFoundException e) {
				Log.e(e.toString());	
			}
			catch (Exception e) {
	            Log.e(e.toString());
			}
		} // end of "path validation" condition
		return saved;
	}

	public static Bitmap getSavedBitmap(String fullPath) {
		
		Bitmap bitmap = null;
		try {
		    // Null when the file is missing or can't be decoded. Exceptions are logged and also
		    // give null.
		    bitmap = BitmapFactory.decodeFile(fullPath);
		} catch (Exception e) {
			Log.d(e.getMessage());
		}
		
		return bitmap;
	}
	
	
	
}
