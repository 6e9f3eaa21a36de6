/*
 * Static UI helpers for the recorder that load PNG images from one of three asset folders chosen
 * by a style index, scale them to the screen density, and cache them by name in two shared maps.
 * They also compute a centred button position from sizes stored earlier, so setDialogSize and
 * setBitmapSize must run before updateButtonPosition or zeros are used. Layouts are inflated from
 * XML files read through the asset manager.
 */
package com.quararex.speech;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.quararex.version.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 
 * UI工具类
 *
 */
public final class UiResources {
	/**
	 * Raw maps keyed by image name without the folder; an entry is added only when absent, so the
	 * first image loaded for a name stays until resetStyle clears the maps. They are not
	 * synchronized.
	 */
	public static HashMap drawableCache = new HashMap();
	public static HashMap bitmapCache = new HashMap();
	private static String[] picFolders = { "pic1/", "pic2/", "pic3/" };
	public static AsrConfig asrConfig = null;
	private static Context appContext = null;
	
	private static int styleIndex;
	static {
		// Starts at 2, the pic3/ folder, until resetStyle sets it to 0.
		styleIndex = 2;
	}
	
	/**
	 * button 位置 信息
	 */
	public static float left;
	/**
	 * left and top are written only by updateButtonPosition.
	 */
	public static float top;
	
	
	private static int dialogWidth;
	private static int dialogHeight;
	private static int bitmapWidth;
	private static int bitmapHeight;
	
	public static View inflateLayout(Context context, String name)
			throws IOException {
		String path = "assets/layout/" + name + ".xml";
		AssetManager am = context.getAssets();
		XmlResourceParser parser = am.openXmlResourceParser(path);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the view comes back without a parent; the parser is closed only after
		// inflation has read it.
		View layout = inflater.inflate(parser, null);
		parser.close();
		return layout;
	}

	public static void init() {
	}

	public static void updateButtonPosition(int buttonHeight) {
		// The subtraction and halving use integer math before the result becomes a float: a dialog
		// 301 wide and a bitmap 100 wide give 201 / 2 = 100, stored as 100.0.
		left = (dialogWidth - bitmapWidth) / 2;
		top = (dialogHeight - bitmapHeight) / 2 - buttonHeight;
		if (Version.debugEnabled)
		Log.i("", "mLeft = " +left+" ,mTop= " +top+" ,button_height = " +buttonHeight);
	}

	/**
	 * 
	 * @param width 对话框的宽度
	 * @param height 对话框的高度
	 */
	public static void setDialogSize(int width, int height) {
		
		dialogHeight = height;
		dialogWidth = width;
		if (Version.debugEnabled)
		Log.i("", "Dialog width = " +width+" ,Dialog height= " +height);
	}
	
	/**
	 * Always selects style 0 and stores it; the caches are cleared when the stored style differs,
	 * including the -1 default on first use, so images from another folder are dropped.
	 */
	public static void resetStyle(Context context) {
		appContext = context;
		styleIndex = 0;
		SharedPreferences sp = appContext.getSharedPreferences(
				"snda.speech", Context.MODE_PRIVATE);
			int oldIndex = sp.getInt("style", -1);
			if (oldIndex != 0) {
				if (UiResources.drawableCache.size() != 0) 
					UiResources.drawableCache.clear();
				if (UiResources.bitmapCache.size() != 0)
					UiResources.bitmapCache.clear();
			}
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("style", styleIndex);
		edit.commit();
		
	}
	

	public static void setAsrConfig(AsrConfig config) {
		UiResources.asrConfig = config;
	}

	public static Drawable loadDrawable(Context context, String name) {
		String fileName = getFolderPrefix() + name + ".png";

		AssetManager am = context.getAssets();
		TypedValue value = new TypedValue();
		// TypedValue.DENSITY_DEFAULT is 0 while this value is 160, so the second branch sets
		// inDensity to 160. With inTargetDensity at the device dpi, a 50-pixel image becomes 100
		// pixels on a 320 dpi screen.
		value.density = DisplayMetrics.DENSITY_DEFAULT;
		Rect padding = new Rect();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		InputStream is = null;
		Drawable bd = null;
		// A missing asset makes open throw IOException, which returns null before anything is
		// cached.
		try {
			is = am.open(fileName);
			Resources res = context.getResources();

			if (is == null) {
				bd = null;
			} else {
				Bitmap bm = null;
				padding = new Rect();

				// Scale the image to the screen density.

				if (opts.inDensity == 0) {
					if (value.density == TypedValue.DENSITY_DEFAULT) {
						opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
					} else if (value.density != TypedValue.DENSITY_NONE) {
						opts.inDensity = value.density;
					}
				}
				if (opts.inTargetDensity == 0 && res != null) {
					DisplayMetrics dis = res.getDisplayMetrics();
					opts.inTargetDensity = dis.densityDpi;
				}

				bm = BitmapFactory.decodeStream(is, padding, opts);
				if (bm != null) {
					bd = new BitmapDrawable(res, bm);
					// The cache keeps the first drawable, but every call decodes and returns a new
					// one.
					if (UiResources.drawableCache.get(name) == null) {
						UiResources.drawableCache.put(name, bd);
					}
				} else {
					bd = null;
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bd;
	}

	/**
	 * styleIndex must be 0, 1 or 2.
	 */
	private static String getFolderPrefix() {
		return UiResources.picFolders[UiResources.styleIndex];
	}
	
	
	public static void setBitmapSize(int bitmapWidth, int bitmapHeight) {
		UiResources.bitmapWidth = bitmapWidth;
		UiResources.bitmapHeight = bitmapHeight;
		if (Version.debugEnabled)
		Log.i("", "bitmap width = " +bitmapWidth+" ,bitmap height= " +bitmapHeight);
	}

	public static Bitmap loadBitmap(Context context, String name) {
		String fileName = getFolderPrefix() + name + ".png";

		AssetManager am = context.getAssets();
		TypedValue value = new TypedValue();
		value.density = DisplayMetrics.DENSITY_DEFAULT;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bm = null;
		InputStream is = null;
		try {
			is = am.open(fileName);
			Resources res = context.getResources();
			if (is != null) {
				Rect padding = new Rect();

				// Scale the image to the screen density.

				if (opts.inDensity == 0) {
					if (value.density == TypedValue.DENSITY_DEFAULT) {
						opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
					} else if (value.density != TypedValue.DENSITY_NONE) {
						opts.inDensity = value.density;
					}
				}
				if (opts.inTargetDensity == 0 && res != null) {
					DisplayMetrics dis = res.getDisplayMetrics();
					opts.inTargetDensity = dis.densityDpi;
				}

				bm = BitmapFactory.decodeStream(is, padding, opts);

			}
			// get returns null both for a missing name and for a stored null, so a failed decode
			// stored earlier is replaced by the next attempt.
			if (UiResources.bitmapCache.get(name) == null) {
				UiResources.bitmapCache.put(name, bm);
			}
			is.close();
			return bm;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

}
