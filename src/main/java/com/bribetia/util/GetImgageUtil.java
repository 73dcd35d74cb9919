/*
 * Loads a remote image into an ImageView at a caller-given display width, sets the view's
 * LinearLayout height so the bitmap keeps its aspect ratio, and can clip the corners round. In
 * getImage, an AQuery callback does the sizing and sets the image. ImageThread is another path: it
 * downloads on its own thread and posts the result to mHandler, which sizes the view on the
 * handler's thread and then asks AQuery to load the URL again. The is_round and round values from
 * the constructor decide on every path whether toRoundCorner is applied.
 */
package com.bribetia.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GetImgageUtil {
	
	private Activity act;
	private AQuery aq;
	/**
	 * is_round is false unless a constructor sets it; round is the corner radius in pixels handed
	 * to toRoundCorner and defaults to 10.
	 */
	private boolean is_round = false;
	private int round = 10;	

	public  GetImgageUtil(Activity act) {
		// This constructor builds its own AQuery; the others reuse the one the caller passes.
		this.aq = new AQuery(act);
		this.act = act;
	}
	
	
	public  GetImgageUtil(AQuery aq,Activity act) {
		this.aq = aq;
		this.act = act;
	}
	
	public  GetImgageUtil(AQuery aq,Activity act,boolean is_round) {
		this.aq = aq;
		this.act = act;
		this.is_round = is_round;
	}
	
	public  GetImgageUtil(AQuery aq,Activity act,boolean is_round ,int round) {
		this.aq = aq;
		this.act = act;
		this.is_round = is_round;
		this.round = round;
	}


	/**
	 * Runs the download off the calling thread and hands the result to mHandler in a Message whose
	 * obj is a map keyed "imageView", "bitmap", "imageUrl" and "width"; the handler reads exactly
	 * these keys.
	 */
	private class ImageThread extends Thread {
		private String imageUrl; 

		private ImageView imageView;
		private int width;

	    public ImageThread(String imageUrl,ImageView imageView,int width) {
	        this.imageUrl = imageUrl;

	    	this.imageView = imageView;
	    	this.width = width;
	    	  Log.i("tag", "imageUrl--->2222"+imageUrl);

	    }

		public void run() {

	        try

	        {
	              URL url = new URL(this.imageUrl);
	              
	              HttpURLConnection conn = (HttpURLConnection) url.openConnection();

	              // Only a 5000 ms connect timeout is set; reads have no timeout here.
	              conn.setConnectTimeout(5000);//设置超时

	              conn.setDoInput(true);

	              conn.setRequestMethod("GET");
	              
	              
	              Log.i("tag", "imageUrl--->3333"+imageUrl);

	              InputStream is = conn.getInputStream();

	            // decodeStream returns null when the bytes are not a decodable image; the message
	            // is still sent, and the handler then skips the resize.
	            Bitmap  bm = BitmapFactory.decodeStream(is);
	        	Map<String, Object> map = new HashMap<String, Object>();	        	
	        	map.put("imageView", this.imageView);
	        	map.put("bitmap", bm);
	        	map.put("imageUrl",imageUrl);
	        	Log.i("tag", "imageUrl--->"+imageUrl);
	        	map.put("width", this.width);
	        	Message msg = new Message();
	        	msg.obj = map;
				GetImgageUtil.this.mHandler.sendMessage(msg);
	              

	        }catch (Exception e) {

	                    // A bad URL, timeout or I/O failure only prints the stack trace; no
	                    // message is sent and the view stays as it was.
	                    e.printStackTrace();  

	        } 

	    }


		

	} 
	
	
	
	/**
	 * Built with no Looper argument, so it handles messages on the looper of the thread that
	 * constructs this object; views are touched there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
						
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			
			//相应的imageView
		    final ImageView imageView = (ImageView)map.get("imageView");
		    final Bitmap bitmap = (Bitmap)map.get("bitmap");
		    final String imageUrl = (String)map.get("imageUrl");
		    final int width = (Integer)map.get("width");
		    
			// The cast needs the view's layout params to be LinearLayout.LayoutParams, otherwise a
			// ClassCastException is thrown.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			

			double s_w = 0;
			double s_h = 0;
			double s_r = 0;
			double f_h = 0;
			

			
			if (bitmap!=null) {

				s_w = bitmap.getWidth();
				s_h = bitmap.getHeight();
				// Height follows the ratio: an 800x400 bitmap gives s_r = 2, so width 720 gives
				// f_h = 360; the fraction is truncated toward zero.
				s_r = s_w/s_h;
				f_h = (int)(width/s_r);
				

				lp.height = (int) f_h;
				lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
				imageView.setLayoutParams(lp);
				
				if(GetImgageUtil.this.is_round){
					imageView.setImageBitmap(toRoundCorner(bitmap, round));
				}else{
					
					imageView.setImageBitmap(bitmap);
					
				}


		    }
			
			

			
			 // This runs even when the bitmap is null. AQuery fetches the same URL with the memory
			 // cache off and the file cache on, and the callback sets the image again, rounding it
			 // when is_round is set.
			 aq.id(imageView).image(imageUrl, false, true, 0, -1, new BitmapAjaxCallback(){
			    	
			    	@Override
			    	protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
			    			    		
			    		if(bm != null && iv != null){
			    			
			    			if(GetImgageUtil.this.is_round){
			    				iv.setImageBitmap(toRoundCorner(bm, GetImgageUtil.this.round));
			    			}else{			    				
			    				iv.setImageBitmap(bm);
			    			}

			    			
			    		}
			    	}
			    });

	        
		}


	};
		

	
	/**
	 * 
	 * imageUrl图片的路径
	 * imageView 显示的控件
	 * width 显示图片的宽度
	 * **/
	
	public void getImage(String imageUrl, ImageView imageView,int width) {

		


		// Arguments are memory cache off, file cache on, target width 0 and fallback -1; all
		// sizing and display happen in the callback below.
		aq.id(imageView).image(imageUrl, false, true, 0, -1, new BitmapAjaxCallback(){
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {


				// If the load fails (null bitmap) or the view is gone, neither the layout nor the
				// image changes.
				if (bm!=null && iv!=null) {
					// 设置自适应高度
					
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
					double s_w = 0;
					double s_h = 0;
					double s_r = 0;
					double f_h = 0;

					
					s_w = bm.getWidth();
					s_h = bm.getHeight();
					s_r = s_w/s_h;
					// Same ratio math as the handler: a 600x900 image at width 300 gives s_r ≈
					// 0.667 and height 450.
					f_h = (int)(width/s_r);
					lp.height = (int) f_h;
					lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
					iv.setLayoutParams(lp);
				

					// The image is set twice with the same rounding choice. Each rounded call
					// builds a new bitmap, and the direct setImageBitmap below runs last.
					if(is_round){						
						aq.id(iv).image(toRoundCorner(bm, round));																
					}else{
						
						aq.id(iv).image(bm);
						
					}
					
					if(is_round){
						iv.setImageBitmap(toRoundCorner(bm, round));
					}else{
						
						iv.setImageBitmap(bm);
						
					}
				
					
				}
				
				
			}



		});
		
	};
	

	
	/**
	 * Screen width in pixels, taken from the default display of the activity's window manager.
	 */
	private int getScreenWidth(){
		
		WindowManager wm = act.getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		
		return screenWidth;
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap the same size as the input. A rounded rectangle is drawn on a
	 * transparent canvas, then the source is drawn with SRC_IN, so source pixels survive only
	 * inside that shape. pixels is used as both the x and y radius.
	 */
	public  Bitmap toRoundCorner(Bitmap bitmap, int pixels){
		
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;
		paint.setAntiAlias(true);
		// Clearing to alpha 0 leaves the cut-off corners transparent.
		canvas.drawARGB(0, 0, 0, 0);
		// Only this colour's alpha matters: SRC_IN replaces the colour with the source pixels.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return output;
	}
	
	
	

}
