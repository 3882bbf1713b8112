/*
 * Supplies UI resources by name without Android resource tables. Images come from PNG assets, or
 * from the ui package ResourceLoader when PublishMode.DEBUG_MODE is not 0. Strings, string arrays
 * and view ids are read from public static fields of String_List and Id_List found by reflection.
 * Every lookup catches its own failure, logs it, and returns null, "" or 0 instead of throwing.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.pelsanex.mpay.ifmgr.PublishMode;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;

/**
 * Process-wide singleton that loads images from the "fentenix" asset folder and strings and ids
 * from the String_List and Id_List classes by reflection.
 */
public class ResourceLoader {
	private Context context;
	/**
	 * Created by the first getInstance call. The context passed then is the one all later calls
	 * use, whatever context they pass.
	 */
	private static ResourceLoader instance;
	private String basePath = "";
	private static final String ASSET_DIR = "fentenix";
	private static final String SUFFIX = ".png";

	private ResourceLoader(Context context) {
		this.context = context;
		basePath = context.getFilesDir().getAbsolutePath() + File.separator
				+ ASSET_DIR + File.separator;
	}

	public static synchronized ResourceLoader getInstance(Context context) {
		if (instance == null)
			instance = new ResourceLoader(context);
		return instance;
	}

	public Drawable getDrawable(String name) {
		Drawable draw = null;
		try {
			// DEBUG_MODE 0 loads "fentenix/<name>.png" from assets, and any other value delegates
			// to the ui package loader.
			if (PublishMode.DEBUG_MODE == 0)
				draw = getInstance(context).loadPng(name);
			else
				draw = com.pelsanex.pay.mobile.iapppaysecservice.ui.ResourceLoader
						.getInstance(context).getDrawable(name);

		} catch (Exception e) {
			Logger.e("not found drawable " + name);
		}
		return draw;
	}

	public Drawable loadDrawable(String name) {
		Drawable draw = null;
		try {
			// Uses the same switch as getDrawable, but mode 0 expects a nine-patch asset.
			if (PublishMode.DEBUG_MODE == 0)
				draw = getInstance(context).loadNinePatch(name);
			else
				draw = com.pelsanex.pay.mobile.iapppaysecservice.ui.ResourceLoader
						.getInstance(context).getDrawable(name);
		} catch (Exception e) {
			Logger.e("not found drawable " + name);
		}
		return draw;
	}

	/**
	 * Opens "fentenix/<name>.9.png"; returns null if the asset is missing or cannot be decoded.
	 */
	public Drawable loadNinePatch(String name) {
		NinePatchDrawable patchy = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets()
					.open(ASSET_DIR + "/" + name + ".9" + SUFFIX));
			// If the asset cannot be decoded, decodeStream returns null and this call throws, so
			// the catch returns null.
			byte[] chunk = bitmap.getNinePatchChunk();
			patchy = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
		} catch (Exception e) {
			Logger.e(e.toString());
			return null;
		}
		return patchy;
	}

	public Drawable loadPng(String name) {
		InputStream ins = null;
		try {
			ins = context.getAssets().open(ASSET_DIR + "/" + name + SUFFIX);
			Drawable drawable = Drawable.createFromStream(ins, name);
			ins.close();
			return drawable;

		} catch (Exception e) {
			Logger.e(e.toString());
			return null;
		}
	}

	public String[] getStringArray(String name) {
		try {
			Class stringList = Class
					.forName("com.pelsanex.pay.mobile.iapppaysecservice.res2jar.String_List");

			Field field = stringList.getField(name);
			// The argument to get is ignored for a static field. A missing or non-array field ends
			// in the catch, which returns null.
			return (String[]) field.get(field.getName());
		} catch (Exception e) {
			Logger.e("not fount string: " + name);
		}
		return null;
	}

	public String getString(String name, Object... obj) {
		try {
			Class stringList = Class
					.forName("com.pelsanex.pay.mobile.iapppaysecservice.res2jar.String_List");
			Field field = stringList.getField(name);

			String string = field.get(field.getName()).toString();
			if (obj != null && obj.length > 0) {
				String flat = null;
				Object item;

				// replaces %1$s, %2$s, ... placeholders one by one with the given arguments
				for (int i = 1, maxLength = obj.length; string.matches("(\n|.)*%\\d\\$s(\n|.)*")
						&& i <= maxLength; string = string.replaceFirst(flat,
						Matcher.quoteReplacement(item.toString())), i++) {
					// Example: "%1$s of %2$s" with ("a","b") becomes "a of %2$s", then "a of b",
					// and the loop stops at i=3. Only the first occurrence of each index is
					// replaced, placeholders beyond the argument count remain, and
					// quoteReplacement keeps $ and \ in arguments literal. A null argument throws,
					// and the method then returns "".
					flat = "%" + i + "\\$s";
					item = obj[i - 1];
				}
			}
			return string;
		} catch (Exception e) {
			Logger.e("not fount string: " + name);
		}
		return "";
	}

	public int getId(String idName) {
		try {
			Class idList = Class
					.forName("com.pelsanex.pay.mobile.iapppaysecservice.res2jar.Id_List");
			Field field = idList.getField(idName);
			// Returns 0 when the field is missing. No Id_List field has the value 0, so 0 can only
			// mean not found.
			return Integer.parseInt(field.get(field.getName())
					.toString());
		} catch (Exception e) {
			Logger.e("not fount id: " + idName);
		}
		return 0;
	}
}
