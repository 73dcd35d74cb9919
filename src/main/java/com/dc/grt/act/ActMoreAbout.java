/*
 * Fills the about screen with the app name and the version name that the package manager reports
 * for this app.
 */
package com.dc.grt.act;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;

/**
 * @description 关于我们
 */
public class ActMoreAbout extends BaseHatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_more_about);
		setTitleText("关于我们");
		dosth();
	}

	public void dosth() {
		aq.id(R.id.name).text(getString(R.string.app_name));
		try {
			// Looks up this app's own package. If NameNotFoundException is thrown anyway, the
			// version view keeps its layout text.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			aq.id(R.id.version).text("版本号：V" + version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
