// Stand-in for the ACache simple cache library: a small file cache in the app's cache folder
// (getCacheDir()/ACache), one file per key holding the value as UTF-8 text.
package org.afinal.simplecache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ACache {

	private File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		// A new instance on every call; ACache itself keeps one per folder and limits the total
		// size.
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, key));
			try {
				out.write(value.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	/**
	 * The stored text, or null when the key has no file.
	 */
	public String get(String key) throws FileNotFoundException {
		File file = new File(dir, key);
		if (!file.exists())
			return null;
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] b = new byte[(int) file.length()];
			new DataInputStream(in).readFully(b);
			return new String(b, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public String getAsString(String key) {
		try {
			return get(key);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * The stored array, or null when the key has no file or its text is not an array.
	 */
	public JSONArray getAsJSONArray(String key) {
		String s = getAsString(key);
		if (s == null)
			return null;
		try {
			return new JSONArray(s);
		} catch (JSONException e) {
			return null;
		}
	}
}
