package com.bribetia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bribetia.util.ActivityApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {

	protected AQuery aq;
	/**
	 * Runs before anything else in onCreate, so aq and app are set before subclasses use them.
	 */
	protected void initObj() {
		aq = new AQuery(this);
		app = (BaseApplication) getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initObj();
		// Every activity is registered with the shared list when it is created.
		ActivityApplication.getInstance().addActivity(this);
	}

	protected void showToast(String msg) {
		Toast.makeText(aq.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int msgRes, int duration) {
		Toast.makeText(aq.getContext(), msgRes, duration).show();
	}

	public void setWallpaper(String path) throws IOException {
		WallpaperManager wpm = WallpaperManager.getInstance(this);
		// decodeFile returns null for a missing or unreadable file, and that null is passed to
		// setBitmap.
		Bitmap bm = BitmapFactory.decodeFile(path);
		wpm.setBitmap(bm);
	}

	// 获取屏幕宽高
	@SuppressWarnings("deprecation")
	public int getScreenWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	@SuppressWarnings("deprecation")
	public int getScreenHeight() {
		return getWindowManager().getDefaultDisplay().getHeight();
	}

	// ---------------------- 跳转页面 ------------------------
	/**
	 * 获取当前activity名字
	 */
	public String getClsName() {
		return this.getClass().getName();
	}

	public Activity getAct() {
		return this;
	}

	protected void skipPage(Class<? extends Activity> clz) {
		Intent intent = new Intent(this, clz);
		startActivity(intent);
	}

	protected void skipPage(Class<? extends Activity> clz, Bundle bundle) {
		Intent intent = new Intent(this, clz);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}

	// ------------------缓存数据-----------------
	public BaseApplication app;
	private ACache mCache;

	/**
	 * The cache is created on first use and reused after that.
	 */
	public ACache getCacheData() {
		if (mCache == null) {
			mCache = ACache.get(this);
		}
		return mCache;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking uses the full class name, so renaming or moving a class starts a separate
		// page in the statistics.
		MobclickAgent.onPageStart(getClsName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClsName());
		MobclickAgent.onPause(this);
	}

	// =======数组数据===========
	/**
	 * 存储数据，以 key + 数据ID 为键保存其在数组中的下标
	 */
	public void dataSave(String key, Map<String, Object> map) {
		// Each record is appended to a JSON array, and its index is stored under key + id. For
		// example, a third record with id 7 under "fav" stores "2" at "fav7".
		JSONObject jo = new JSONObject(map);
		JSONArray jsonArr = null;
		try {
			if (getCacheData().get(key) == null)
				jsonArr = new JSONArray();
			else
				jsonArr = getCacheData().getAsJSONArray(key);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			jsonArr = new JSONArray();
		}

		// If the cache read threw, the record starts a new array.
		jsonArr.put(jo);
		getCacheData().put(key, jsonArr);// 更新数组对象
		// A repeated id gets appended again, and its index entry points to the newest copy.
		getCacheData().put(key + map.get("id"), jsonArr.length() - 1 + "");
	}

	/**
	 * 删除数据
	 */
	@SuppressLint("NewApi")
	public void dataDel(String key, String id) {
		// Deleting sets the slot to null in place, so the indexes of later records stay valid.
		JSONArray jsonArr = getCacheData().getAsJSONArray(key);
		try {
			// 置空而不移除，保持其余数据的下标不变
			jsonArr.put(Integer.parseInt(getCacheData().getAsString(key + id)),
					null);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getCacheData().put(key, jsonArr);// 更新数组对象
		// The index entry becomes "", which isData reads as missing.
		getCacheData().put(key + id, "");
	}

	/**
	 * 判断数据是否存在
	 */
	public boolean isData(String key, String id) {
		String position = getCacheData().getAsString(key + id);
		// A record exists only if its stored index is present, non-empty and not negative.
		return ((position == null) || (position.equals("")) || (Integer
				.parseInt(position) < 0)) ? false : true;
	}

	/**
	 * 清理内存
	 */
	public static void clearCache() {
		// This only asks the VM to collect garbage; the collection itself is not guaranteed.
		System.gc();
		System.runFinalization();
	}
}
