/*
 * Builds, lists and clears paths under a folder in the external storage root. All three path
 * methods check sdIsExist first and do no file work when it returns false.
 */
package com.bribetia.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePathUtil {

	/**
	 * Returns true only when the storage state equals the literal it is compared to.
	 */
	public static boolean sdIsExist() {
		boolean flag = false;
		if (Environment.getExternalStorageState().equals("")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Creates the folder under the storage root if it is missing and returns its path joined with
	 * the trimmed file name. When the check fails, it shows a toast and returns the initial empty
	 * path.
	 */
	public static String wantPath(Context context, String folder,
			String fileName) {
		String path = "";
		if (sdIsExist()) {
			String str = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "" + File.separator
					+ folder.trim();
			File dir = new File(str);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			path = dir.getAbsolutePath() + File.separator + fileName.trim();
		} else {

			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}
		return path;
	}

	/**
	 * Deletes only the folder's direct entries. File.delete fails on subdirectories that are not
	 * empty, so those are left in place.
	 */
	public static void delOldFile(String folder) {
		if (sdIsExist()) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "" + File.separator + folder;
			File file = new File(path);
			if (file.exists()) {
				String f[] = file.list();
				for (int i = 0; i < f.length; i++) {
					File df = new File(path + File.separator + f[i]);
					if (df.exists()) {
						df.delete();
					}
				}

			}

		}
	}

	/**
	 * Returns null when the check fails, when the folder is missing (it is then created) or when
	 * the folder has no entries. Otherwise it returns the full paths whose lower-cased names end
	 * with either suffix, and that list may be empty.
	 */
	public static List<String> findMediaFile(String folder) {
		List<String> pathData = null;
		if (sdIsExist()) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "" + File.separator + folder;
			File file = new File(path);
			if (file.exists()) {
				String f[] = file.list();
				if (f.length > 0) {
					pathData = new ArrayList<String>();
					for (int i = 0; i < f.length; i++) {
						if (f[i].toLowerCase().endsWith("")
								|| f[i].toLowerCase().endsWith("")) {
							pathData.add(path + File.separator + f[i]);
						}
					}
				}
			} else {
				file.mkdirs();
			}
		}
		return pathData;
	}

}
