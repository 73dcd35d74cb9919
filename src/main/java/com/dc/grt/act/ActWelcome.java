/*
 * Splash screen. On creation it asks NetworkUtil to enable mobile data when WiFi is not active,
 * and to toggle GPS when it is off. It then sets the logo named by the logoname extra and the
 * style background color, and animates the logo. When the animation ends it opens ActHome and
 * finishes itself.
 */
package com.dc.grt.act;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dc.grt.R;
import com.bribetia.base.BaseActivity;
import com.bribetia.util.NetworkUtil;

public class ActWelcome extends BaseActivity {
	private ImageView ivLogo;
	private Animation alphaAnim;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_welcome);
		ConnectivityManager mCM = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkUtil netUtil = new NetworkUtil(this, mCM);
		if (!netUtil.isWiFiActive()) {
			netUtil.gprsEnable(true);
		}
		if (!netUtil.isGPSEnable()) {
			netUtil.toggleGPS();
		}
		ivLogo = (ImageView) findViewById(R.id.welcomeLogo);
		// getIdentifier resolves a drawable by name and returns 0 when none matches.
		int logoId = getResources().getIdentifier(getIntent().getExtras().getString("logoname"), "drawable",
				getPackageName());
		ivLogo.setImageResource(logoId);

		int bgId = getResources().getIdentifier(getIntent().getExtras().getString("bgname"), "drawable",
				getPackageName());
		aq.id(R.id.welcomebg).backgroundColor(Color.parseColor(getString(R.color.style)));
		startAnim();
	}

	private void startAnim() {
		alphaAnim = AnimationUtils.loadAnimation(this, R.anim.anim_welcome);
		alphaAnim.setFillEnabled(true);
		// Keeps the logo at the animation's final frame instead of snapping back before the next
		// screen opens.
		alphaAnim.setFillAfter(true);
		ivLogo.setAnimation(alphaAnim);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dosth();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
		}
		return true;
	}
	public void dosth(){
		// finish() removes the splash so that pressing back from ActHome does not return here.
		skipPage(ActHome.class);
		finish();
	}
}
