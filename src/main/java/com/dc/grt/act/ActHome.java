package com.dc.grt.act;

import android.os.Bundle;

import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.dc.grt.R;

/**
 * The launcher: the four tabs under one header. Its first creation opens the welcome splash, whose
 * end brings this same activity back (launchMode singleTask).
 */
public class ActHome extends BaseHatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.ivBack).gone();
		init();
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("logoname", "grt_logo");
			bundle.putString("bgname", "grt_welcome_bg");
			skipPage(ActWelcome.class, bundle);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Const.page != -1) {
			showFm(Const.page);
			Const.page = -1;
		}
	}
}
