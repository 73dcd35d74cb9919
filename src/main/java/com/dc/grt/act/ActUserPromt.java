/*
 * Generic prompt screen whose title, body text, two button captions and optional info view all
 * come from the launching intent's extras. Both buttons share one listener that picks an action
 * from the pressed button's caption, sets shared Const flags read by other screens, and then
 * finishes.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.view.View;

import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;

public class ActUserPromt extends BaseHatActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_promt);
		// Needs extras on the intent, because getExtras() returns null when there are none.
		setTitleText(getIntent().getExtras().getString("title"));
		dosth();	

	}

	public void dosth() {
		aq.id(R.id.cont).text(getIntent().getExtras().getString("cont"));
		aq.id(R.id.btn1).text(getIntent().getExtras().getString("btn1"));
		aq.id(R.id.btn2).text(getIntent().getExtras().getString("btn2"));
		// getBoolean defaults to false, so a missing "show" keeps the layout's own visibility for
		// the info view.
		if(getIntent().getExtras().getBoolean("show"))
		aq.id(R.id.info).visible();
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
	};
	
	// the action is chosen by the caption of the pressed button
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Const.page 4 with Const.isshow makes screens such as ActUserOrder and ActUserPlan
			// close on resume; captions that match no branch do nothing.
			if(aq.id(v).getText().toString().equals("我的账户")){
				Const.page = 4;
				Const.isshow = true;
				finish();
			}else if(aq.id(v).getText().toString().equals("我的账户")){
				Const.page = 4;
				Const.isshow = true;
				finish();
			}else if(aq.id(v).getText().toString().equals("安全中心")){
				finish();
			}else if(aq.id(v).getText().toString().equals("设置")){
				finish();
			}else if(aq.id(v).getText().toString().equals("立即去投资")){
				Const.page = 2;
				finish();
			}else if(aq.id(v).getText().toString().equals("绑定银行卡")){
				Bundle bundle = new Bundle();
				bundle.putString("title", "绑定银行卡");
				// The bind-card page receives the member id as the ucode query parameter.
				bundle.putString("url", Const.USER_BIND_CARD+"?ucode="+app.getMember().getUserid());
				skipPage(ActHFWeb.class, bundle);
				finish();
			}
		}
	}; 

}
