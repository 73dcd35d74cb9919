/*
 * Downloads a URL to a file on a background thread and reports progress back through a Handler
 * that drives a horizontal ProgressDialog. startDownload builds the dialog, records the target
 * path and starts DownloadThread. The thread streams the response body to disk and posts numbered
 * messages: 0 shows the dialog, 1 updates the percentage, 2 finishes and hands over the file, and
 * 3 reports an error. Set the title, the icon and the listener before calling startDownload.
 */
package com.bribetia.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

	public interface OnSuccessCallBackListener {
		void callback(File file);
	}

	private String path = "";
	private String title = "\ufffd\ufffd\ufffd\ufffd";
	private int icon = 0;
	private OnSuccessCallBackListener success;
	private Activity context;
	private ProgressDialog progressDialog;

	/**
	 * The Activity hosts both the progress dialog and the error toast.
	 */
	public DownloadUtil(Activity context) {
		this.context = context;
	}

	/**
	 * Runs on every startDownload, so each new dialog picks up the current title and icon. An icon
	 * of 0 keeps the dialog's default.
	 */
	private void initDialog() {
		progressDialog = new ProgressDialog(context);
		if (icon != 0) {
			progressDialog.setIcon(icon);
		}
		progressDialog.setTitle(title);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String path() {
		return path;
	}

	/**
	 * path is recorded before the thread starts, so path() returns the target's absolute path
	 * while the download is still running.
	 */
	public void startDownload(String url, File file) {
		initDialog();
		this.path = file.getAbsolutePath();
		new DownloadThread(url, file).start();
	}

	/**
	 * The no-argument constructor ties this Handler to the Looper of the thread that constructs
	 * DownloadUtil, so every dialog change happens on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int result = 0;
			switch (msg.what) {
			case 1:
				result = (Integer) msg.obj;
				progressDialog.setMessage("");
				progressDialog.setProgress(result);
				break;
			case 0:
				progressDialog.setMax(100);
				progressDialog.show();
				break;
			case 2:
				progressDialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				progressDialog.dismiss();
				if(success!=null){
					File file=(File) msg.obj;
					success.callback(file);
				}
				break;
			case 3:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}

		}
	};

	/**
	 * A null obj leaves msg.obj unset; only code 0 is sent without an object.
	 */
	private void sendMsg(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		if (obj != null) {
			msg.obj = obj;
		}
		handler.sendMessage(msg);
	}

	public void setOnSuccessCallBackListener(OnSuccessCallBackListener success) {
		this.success = success;
	}

	/**
	 * count, fileSize and result belong to each thread, so each new download starts counting from
	 * zero.
	 */
	class DownloadThread extends Thread {

		private String url;
		private File file;
		private int count;
		private long fileSize;
		private int result;

		public DownloadThread(String url, File file) {
			this.url = url;
			this.file = file;
			// Creates missing parent folders before run opens the FileOutputStream.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
		}

		@Override
		public void run() {
			try {
				URL myURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myURL
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Any status other than 200 goes straight to the error message without creating
				// the file.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					fileSize = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					byte[] buf = new byte[4096];
					sendMsg(0, null);
					do {
						int len = is.read(buf);
						if (len == -1) {
							break;
						}

						bos.write(buf, 0, len);
						count += len;

						// getContentLength is -1 when no length is sent, which keeps the
						// percentage at 0 throughout. The float division avoids integer
						// truncation; e.g. 1000 of 2000 bytes gives 50.
						result = fileSize > 0 ? (int) (((float) count / fileSize) * 100) : 0;
						
						sendMsg(1, result);
						
					} while (true);
					try {
						bos.close();
						fos.close();
						is.close();
					} catch (Exception ex) {
						Log.e("tag", "error: " + ex.getMessage(), ex);
					}
					// Sent after the streams are closed, so the listener receives the finished
					// file.
					sendMsg(2, file);
				} else {
					sendMsg(3, "");
				}
			} catch (IOException e) {
				sendMsg(3, "");
			} catch (Exception e) {
				sendMsg(3, "");
				e.printStackTrace();
			}
		}
	}

}
