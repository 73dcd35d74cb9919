/*
 * Settings screen whose four buttons open account safety, open password change, toggle push
 * notifications and log out. The push switch starts from the member's stored flag. onResume closes
 * the screen whenever Const.page is anything other than -1. Logging out clears the binding,
 * account-open and balance values in Const, replaces the member with an empty one and finishes.
 */
package com.dc.grt.act;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dc.grt.R;
import com.dc.grt.entity.Member;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.InfoDialog;
import com.bribetia.util.Const;
import com.umeng.socialize.utils.Log;

public class ActSet extends BaseHatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_set);
		setTitleText("设置");
		dosth();
	}

	public void dosth() {
		// The switch is set from the stored flag before the listeners are attached.
		aq.id(R.id.btn3).checked(app.getMember().isSwich());
		Log.d("data", app.getMember().isSwich()+"");
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
		aq.id(R.id.btn4).clicked(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 有待跳转的页面时关闭本页
		if (Const.page != -1) {
			finish();
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1:
				skipPage(ActUserSafe.class);
				break;
			case R.id.btn2:
				skipPage(ActUserSafeUpdatePsw.class);
				break;
			case R.id.btn3:
				// The member flag follows the switch; push stops when it is turned off and resumes
				// when it is turned on.
				app.getMember().setSwich(aq.id(v).isChecked());
				if (!aq.id(v).isChecked()) {
					JPushInterface.stopPush(getApplicationContext());
				} else {
					JPushInterface.resumePush(getApplicationContext());
				}
				Toast.makeText(getAct(), "设置成功", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn4:

				final InfoDialog info = new InfoDialog(getAct(),
						"您确定要退出当前账户？", true);
				info.setOnlistener2(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						//绑卡、开通汇付及可用余额信息归0
						Const.isbingbank="0";
						Const.isopen="0";
						Const.usable_money="0";
						// Logging out works by swapping in a blank Member, so later
						// app.getMember() calls see an empty account rather than null.
						app.setMember(new Member());
						Toast.makeText(getAct(), "退出成功", Toast.LENGTH_SHORT).show();
						info.dismiss();
						ActSet.this.finish();
					}
				});
				info.show();
				break;
			}
		}
	};
}
