package com.dc.grt.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.dc.grt.R;
import com.dc.grt.act.ActHome;
import com.dc.grt.act.ActMoreAbout;
import com.dc.grt.act.ActMoreAct;
import com.dc.grt.act.ActMoreFeedback;
import com.dc.grt.act.ActMoreHelp;
import com.dc.grt.act.ActMoreNews;
import com.dc.grt.act.ActWeb;
import com.bribetia.base.BaseFragment;
import com.bribetia.util.Const;
import com.bribetia.util.SystemWidgetUtil;
import com.bribetia.util.photo.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * The lint warning is suppressed because this fragment is created directly by its host activity.
 */
@SuppressLint("ValidFragment")
public class FmMore extends BaseFragment{

	private View view;
	private LinearLayout layout;
	private List<Map<String, Object>> data;
	private ImageLoader mImageLoader;
	private AQuery aq;
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			view=inflater.inflate(R.layout.act_more, container, false);
			aq=new AQuery(view);
			dosth();
			return view;
		}
		@Override
		public void onHiddenChanged(boolean hidden) {
			// A hidden/shown switch does not go through onResume, so the unread dots are refreshed
			// here as well.
			if(!hidden){
				initsendread();
				((ActHome)getActivity()).loadSendData();
				// nowopen records whether this tab is visible: 1 while shown, 0 while hidden.
				nowopen=1;
			}else{
				nowopen=0;
			}
			// The top-right icon and its click handler belong to the host activity's header, so
			// they are cleared each time this tab is shown or hidden.
			AQuery aqf=new AQuery(getActivity());
			aqf.id(R.id.topRightIcon2).gone();
			aqf.id(R.id.topRightll).clicked(null);
			super.onHiddenChanged(hidden);
		}
		
		public void dosth() {
			aq.id(R.id.btn1).clicked(listener);
			aq.id(R.id.btn2).clicked(listener);
			aq.id(R.id.btn3).clicked(listener);
			aq.id(R.id.btn4).clicked(listener);
			aq.id(R.id.btn5).clicked(listener);
			aq.id(R.id.btn6).clicked(listener);
			aq.id(R.id.btn7).clicked(listener);
			aq.id(R.id.btn10).clicked(listener);
		}
		
		/**
		 * One listener serves every button; it dispatches on the view id.
		 */
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				switch (v.getId()) {
				case R.id.btn1:
					// The unread flag is cleared before the screen opens, so the red dot is
					// already gone when the user returns.
					Const.isinfor=0;
					((ActHome)getActivity()).uploadSendData("infor");
					skipPage(ActMoreNews.class);
					break;
				case R.id.btn10:
					Const.isact=0;
					((ActHome)getActivity()).uploadSendData("act");
					skipPage(ActMoreAct.class);
					break;
				case R.id.btn2:
					bundle.putString("title", "新手指南");
					bundle.putString("url", "file:///android_asset/guide.html");
					skipPage(ActWeb.class, bundle);
					break;
				case R.id.btn3:
					skipPage(ActMoreHelp.class);
					break;
				case R.id.btn6:
					bundle.putString("title", "关于我们");
					// The bundle filled above is not passed on; ActMoreAbout is started without
					// extras.
					skipPage(ActMoreAbout.class);			
					break;
				case R.id.btn4:
					SystemWidgetUtil.call(getActivity(), "4001112222");
					break;
				case R.id.btn5:
					skipPage(ActMoreFeedback.class);
					break;
				case R.id.btn7:
					((ActHome)getActivity()).app.getMember().setSwich(aq.id(v).isChecked());
					// Push stops when the box is unchecked and resumes when it is checked again.
					if (!aq.id(v).isChecked()) {
						JPushInterface.stopPush(getActivity().getApplicationContext());
					} else {
						JPushInterface.resumePush(getActivity().getApplicationContext());
					}
					Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
		@Override
		public void onResume() {
			super.onResume();
			initsendread();
		}

		/**
		 * Each dot is shown only while its counter is above zero; zero or negative hides it.
		 */
		public void initsendread() {
			if (Const.isinfor>0) {
				aq.id(R.id.round1).visible();
			}else {
				aq.id(R.id.round1).gone();
			}
			if (Const.isact>0) {
				aq.id(R.id.round2).visible();
			}else {
				aq.id(R.id.round2).gone();
			}
		}
}
