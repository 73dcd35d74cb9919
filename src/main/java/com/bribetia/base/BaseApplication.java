package com.bribetia.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.dc.grt.entity.Member;
import com.bribetia.util.APPUserData;
import com.umeng.analytics.MobclickAgent;

public class BaseApplication extends Application {

	private APPUserData datas;
	private Member member;
	@Override
	public void onCreate() {
		super.onCreate();
		// Push and online config are set up once when the process starts.
		JPushInterface.init(this);
		MobclickAgent.updateOnlineConfig(this);
	}
	
	public Member getMember() {
		// On first access the member is loaded from stored user data, and the same instance is
		// returned after that.
		if (member == null) {
			datas = new APPUserData(getApplicationContext());
			member = datas.getMember();
		}
		return member;
	}
	
	public void setMember(Member member) {
		// datas is created here too when setMember comes before any getMember.
		if (datas == null)
			datas = new APPUserData(getApplicationContext());
		datas.doSave(member);
		this.member = member;
	}
}
