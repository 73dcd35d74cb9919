package com.bribetia.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dc.grt.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdActivity extends BaseHatActivity {

	public Dialog dialog;

	protected Map<String, View> comp = new HashMap<String, View>();

	/**
	 * The extras of this screen's own intent.
	 */
	protected Bundle bundleData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundleData = getIntent().getExtras();
		// The frame layout must be set before loadMainUI runs, because it supplies the maincont
		// container.
		setContentView(R.layout.base_act_header_main_footer); // 基本框架
	}

	@Override
	public void loadMainUI(int layout) {
		// 插入主体内容
		ViewGroup vgMainCont = (ViewGroup) aq.id(R.id.maincont).getView();
		// Inflated with no parent, so the layout params are set by hand to fill the container.
		View vMainCont = getLayoutInflater().inflate(layout, null);
		vMainCont.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		vgMainCont.addView(vMainCont);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// 加载事件
		bindHeaderCompEvt();
	}

	/**
	 * 低版本的SDK使用另一种样式
	 */
	@Override
	public void checkSDKChangeStyle(int rid, int style1, int style2) {
		// API 14 and above gets style1; anything lower gets style2.
		if (Build.VERSION.SDK_INT >= 14) {
			aq.id(rid).background(style1);
		} else {
			aq.id(rid).background(style2);
		}
	}

	@Override
	public void jumpPage(Class<?> clz, Bundle bundle) {
		Intent it = new Intent(this, clz);
		if (bundle != null)
			it.putExtras(bundle);
		startActivity(it);
	}

	@Override
	public void jumpPage1(Class<?> clz) {
		Intent it = new Intent(this, clz);
		startActivity(it);
		// Called after startActivity, so the transition animation is removed.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void bindHeaderCompEvt() {
		// 返回事件
		aq.id(R.id.ivBack).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseAdActivity.this.finish();
			}
		});
	}

	@Override
	public void setTitleText(String name) {
		aq.id(R.id.topcenterTv).text(name);
	}

	// 通过资源ID设置标题
	@Override
	protected void setTitleText(int strRes) {
		aq.id(R.id.topcenterTv).text(strRes);
	}

}
