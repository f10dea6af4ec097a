/*
 * Static helpers for the game activity that PlatformGoatgame holds. They read and write clipboard
 * text, switch multi-touch on the AppActivity's GL surface view, convert between a flat string map
 * and JSON text, and write a Bitmap to a file. The clipboard setter and the multi-touch switch
 * post their work to the UI thread and return at once. The other methods run on the caller's
 * thread, and no state is kept between calls.
 */
package com.game.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
	/**
	 * Reads the clipboard on the calling thread, unlike setClipText. An empty clipboard, or one
	 * without text, gives "".
	 */
	public static String getClipText() {
		ClipboardManager cm = (ClipboardManager) PlatformGoatgame.getGameActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cm.getText();
		return text == null ? "" : text.toString();
	}

	public static void setClipText( final String content) {
		// The change is queued with runOnUiThread, so the method returns before the clipboard
		// holds content, and a getClipText call made right after may still read the previous text.
		PlatformGoatgame.getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					ClipboardManager cm = (ClipboardManager) PlatformGoatgame.getGameActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	public static void setMultipleTouch(final String isMultipleTouch){
		
		PlatformGoatgame.getGameActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.i("AppUtils", "setMultipleTouch OK!");
					// Only the exact string "true" turns multi-touch on; "TRUE", "1" or any other
					// value turns it off. A null flag, or an activity that is not an AppActivity,
					// throws inside run, and the catch below only prints the stack trace.
					if(isMultipleTouch.equals("true")){
						((AppActivity) PlatformGoatgame.getGameActivity()).getGLSurfaceView().setMultipleTouchEnabled(true);
					}else{
						((AppActivity) PlatformGoatgame.getGameActivity()).getGLSurfaceView().setMultipleTouchEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	public static String HashMapToJSONString(HashMap<String, String> map) {
		JSONObject json = new JSONObject();
		// A null map gives "{}". An entry whose put throws is skipped, and the remaining entries
		// are still written.
		if (null != map) {
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				try {
					json.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return json.toString();
	}

	public static HashMap<String, String> JSONStringToHashMap(String jsonString) {
		String value = null;
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Unparseable text gives an empty map rather than null, so callers can iterate the result
		// without a null check.
		if (null == json) {
			return map;
		}
		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				// getString turns non-string values into text, so {"lv":3} maps "lv" to "3".
				value = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map.put(key, value);
		}
		return map;
	}
	
	public static boolean SaveBitmapTo(Bitmap bm, String filepath) {
		boolean res = false;
		Bitmap.CompressFormat format = null;

		// The suffix test is case-sensitive and knows only two endings: "a.png" gives PNG and
		// "a.jpg" gives JPEG, while "a.PNG" or "a.jpeg" returns false before the disk is touched.
		if (filepath.endsWith(".png")) {
			format = Bitmap.CompressFormat.PNG;
		} else if (filepath.endsWith(".jpg")) {
			format = Bitmap.CompressFormat.JPEG;
		} else {
			return res;
		}
		File file = new File(filepath);
		
		try {
			if (!file.exists()) {
				File parent = file.getParentFile();
				parent.mkdirs();
				file.createNewFile();
			} else {
				// An existing file is replaced by a fresh empty one. If the delete fails, the old
				// file stays, an error is logged, and the method goes on to the permission check.
				if (file.delete()) {
					file.createNewFile();
				} else {
					Log.e("AppUtils", "error on delete action");
				}
			}

			if (file.canRead() && file.canWrite())
			{
				Log.i("AppUtils", "permission OK!");
			} else {
				return res;
			}

		} catch (IOException e1) {
			return res;
		}

		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return res;
		}

		// Quality 100 is ignored for PNG; for JPEG it is the highest setting. A failed encode or
		// flush gives false, and the stream is closed either way.
		boolean saved = bm.compress(format, 100, fs);
		try {
			fs.flush();
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		}
		try {
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
			return res;
		}

		return saved;
	}
}
