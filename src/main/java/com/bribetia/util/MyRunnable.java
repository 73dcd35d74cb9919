/*
 * Animates a CustRoundProgressBar toward a target value from a background thread by posting
 * progress messages to a Handler that applies them to the bar. Callers set the bar, max and press,
 * call initHandler on a thread with a Looper, then run this on a worker thread. run() calls
 * runBefore, running (unless cancelled), then runAfter.
 */
package com.bribetia.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.bribetia.comp.CustRoundProgressBar;

public class MyRunnable implements Runnable {
	
	private int press;
	
	private boolean cancleTask=false,cancleException=false;
	
	private Handler mHandler=null;
	
	private CustRoundProgressBar progressBar=null;
	
	private int max;
	
	@SuppressLint("HandlerLeak")
	public void initHandler(){
		// The no-argument Handler binds to the Looper of the thread calling initHandler, so
		// setProgress runs there; initHandler must precede run() or sendMessage meets a null
		// mHandler.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every message carries the target bar in obj and the progress value in arg1.
				CustRoundProgressBar robar=(CustRoundProgressBar) msg.obj;
				robar.setProgress(msg.arg1);
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void run() {
		runBefore();
		// The flag is read once here, so it skips running() only when set before run() starts.
		if(!cancleTask){
			running();
		}
		runAfter();
	}
	
	/**
	 * 任务执行之后..
	 */
	private void runAfter() {
		Log.i("KKK", "runAfter()");
	}

	/**
	 * 任务正在进行
	 */
	private void running() {
		Log.i("KKK", "running()");
		// Start value is max/100: max 1000 gives 10, max 50 gives 0.
		int num=getMax()/100;
		Message message1=new Message();
		message1.obj=getProgressBar();
		// The first message sets the bar to max before the stepping loop sends smaller values.
		message1.arg1=getMax();
		mHandler.sendMessage(message1);
		// Steps by max/100 toward press and ends exactly on press: max 1000, press 250 gives 10,
		// 20, ... 240, then 250. If max is under 100 the step is 1.
		while(num<=getPress()){
			Message message=new Message();
			message.obj=getProgressBar();
			message.arg1=num;
			mHandler.sendMessage(message);
			// The 15 ms pause between sends paces the animation on the worker thread.
			SystemClock.sleep(15);
			// 已发送最终进度，结束
			if(num==getPress()){
				break;
			}
			num+=Math.max(getMax()/100,1);
			if(num>getPress()){
				num=getPress();
			}
		}
	}

	/**
	 * 任务执行之前..
	 */
	private void runBefore() {
		Log.i("KKK", "runBefore()");
	}
	
	/**
	 * 任务中断操作开关
	 * @param cancleTaskUnit
	 */
	public void setCancleTaskUnit(boolean cancleTaskUnit){
		this.cancleTask=cancleTaskUnit;
		Log.i("KKK", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u997a\u2605\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u811a\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
	}

	public CustRoundProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(CustRoundProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	
	public int getPress() {
		return press;
	}

	public void setPress(int press) {
		this.press = press;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
