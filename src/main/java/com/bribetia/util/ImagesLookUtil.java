/*
 * Fills a LinearLayout with one ImageView per URL. Tapping a thumbnail opens a full-screen
 * PopupWindow with a pager of the same URLs, starting at that image, where each page can be
 * zoomed. In the height variant, a long press also offers to save the cached image as a JPEG on
 * external storage. loadImages sets the shared activity and aq fields, and proWindow and keepImg
 * rely on activity being set, either by loadImages or by the one-argument constructor.
 */
package com.bribetia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dc.grt.R;
import com.bribetia.comp.CustViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 预览大图的工具类,在相应的对应的需要放置点击图片放大功能
 *
 */
public class ImagesLookUtil {
	/**
	 * The popup currently in use. proWindow replaces it on each call, and the close button
	 * dismisses it and sets it to null.
	 */
	private PopupWindow pwGlyImgDetail;
	private Activity activity;
	private AQuery aq;
	/**
	 * Holds the fatherId passed to loadImages.
	 */
	private int flayoutId;	

	/**
	 * Leaves activity null, so loadImages must run before proWindow or keepImg.
	 */
	public ImagesLookUtil(){}
	
	public ImagesLookUtil(Activity act){
		this.activity = act;
	}
	
	/**
	 * 
	 * @param act当前activity
	 * @param v 当前试图
	 * @param imgs 图片urls
	 * @param layoutId 图片准备要放置的那个布局的id
	 * @param fatherId 父控件的id
	 */

	public void loadImages(final Activity act,View v,final String[] imgs,int layoutId,int fatherId){
		// Each call replaces the stored activity and creates a new AQuery for it.
		activity=act;
		aq = new AQuery(activity);
		flayoutId = fatherId;
		LinearLayout ll;
		// With no view given, the container is looked up in the activity's own layout. The cast
		// requires a LinearLayout.
		if(v != null){
			ll = ((LinearLayout)v.findViewById(layoutId));
		}else{
			ll = (LinearLayout)activity.findViewById(layoutId);
		}
		
		// Removes the previous thumbnails, so calling again replaces the row instead of adding to
		// it.
		ll.removeAllViews();
		
		for(int i=0;i<imgs.length;i++){
			ImageView iv = new ImageView(activity);
			// Height matches the parent. With adjustViewBounds set, the width follows the image's
			// aspect ratio.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			iv.setAdjustViewBounds(true);
			lp.setMargins(0, 10, 10, 15);
			
			iv.setLayoutParams(lp);
			
			
			// Memory cache off, file cache on.
			aq.id(iv).image(imgs[i],false,true);
			// A final copy of i, so each listener opens the viewer at its own index rather than
			// the loop's last value.
			final int num = i;			
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proWindow(imgs,num);
				}
				
			});
			
			
			 ll.addView(iv);
			
		}
		
	}
	
	/**
	 * 
	 * @param act
	 * @param v
	 * @param imgs
	 * @param layoutId
	 * @param fatherId
	 * @param height 图片的高度
	 */
	public void loadImages(final Activity act,View v,final String[] imgs,int layoutId,int fatherId,int height){
		activity=act;
		aq = new AQuery(activity);
		flayoutId = fatherId;
		LinearLayout ll;
		if(v != null){
			ll = ((LinearLayout)v.findViewById(layoutId));
		}else{
			ll = (LinearLayout)activity.findViewById(layoutId);
		}
		
		ll.removeAllViews();
		
		for(int i=0;i<imgs.length;i++){
			ImageView iv = new ImageView(activity);
			// A fixed height in pixels takes the place of MATCH_PARENT used in the other overload.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
			
			iv.setAdjustViewBounds(true);
			lp.setMargins(0, 10, 10, 15);
			
			iv.setLayoutParams(lp);
			
			
			aq.id(iv).image(imgs[i],false,true);
			final int num = i;			
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proWindow(imgs,num);
				}
				
			});
			
			final String imgurl = imgs[i];
			
			// Returning false leaves the long press unconsumed, so the click listener can still
			// run when the finger lifts.
			iv.setOnLongClickListener(new OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					keepImg(v,imgurl);
					
					return false;
				}
				
			});

			
			 ll.addView(iv);
			
		}
		
	}
	
	
	
	/**
	 * 创建并显示照片浏览PopupWindow
	 * 
	 */
	public void proWindow(String[] imgs,int choose) {
		// A fresh popup layout is inflated on every call.
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View viewPwGlyImgDetail = layoutInflater.inflate(
				R.layout.pop_view_after_img, null);

		// The old reference is dropped, so the next block always builds a new popup.
		if (pwGlyImgDetail != null) {
			pwGlyImgDetail = null;
		}

		if (pwGlyImgDetail == null) {
			// Full screen and focusable, so it takes key events such as the menu key handled
			// below.
			pwGlyImgDetail = new PopupWindow(viewPwGlyImgDetail,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
			pwGlyImgDetail.setAnimationStyle(android.R.anim.fade_in);

			pwGlyImgDetail.setOutsideTouchable(true);
			pwGlyImgDetail.setFocusable(true);

			// A fully transparent background, so only the inflated layout is visible.
			ColorDrawable dw = new ColorDrawable(0x0);
			pwGlyImgDetail.setBackgroundDrawable(dw);


		}

		viewPwGlyImgDetail.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;

				// Only the menu key closes the popup, and only then is the event reported as
				// handled.
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (pwGlyImgDetail.isShowing()) {
						pwGlyImgDetail.dismiss();
						result = true;
					}
				}
				return result;
			}
		});

		// Any touch that reaches the popup's root view closes it. Returning false leaves the event
		// unconsumed.
		viewPwGlyImgDetail.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				if (pwGlyImgDetail.isShowing()) {
					pwGlyImgDetail.dismiss();
				}

				return result;
			}
		});

		
		// The popup is shown before its pager is bound, and the pager fills once it is attached.
		pwGlyImgDetail.showAtLocation(activity.getWindow()
				.getDecorView(), Gravity.CENTER_HORIZONTAL, 0, 0);
		
		
		bindPwGlyImgDetailComp(viewPwGlyImgDetail,imgs,choose);

	}
	

	
	/** 绑定PopupWindow View中的组件 **/
	private void bindPwGlyImgDetailComp(View view, final String[] imgs,int choose) {

		// Scoped to the popup's view, so its ids resolve inside the popup and not in the activity.
		AQuery aqAfter = new AQuery(view);

		final CustViewPager imgVp = (CustViewPager) view.findViewById(R.id.imgPager);
		imgVp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// One page per URL.
				return imgs.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so view identity is
				// what matches a page.
				return view.equals(object);
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader){
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View container) {
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup view, int position) {
				// Inflated without attaching; it is added to the pager at index 0 below.
				View imgContainer = activity.getLayoutInflater().inflate(R.layout.view_after_vp_item,view,false);					
				// Any exception while loading is ignored, and the inflated view is still returned.
				try { 
					AQuery aqImg = new AQuery(imgContainer);
					Log.i("show after img pos", position+"\n"+imgs[position]);
					// Shows the progress view while loading. The callback sets the bitmap and
					// attaches PhotoViewAttacher for pinch zoom. bm is null when the load fails.
					aqImg.id(R.id.ivVpItem).progress(R.id.progress).image(imgs[position], 
							false, true, 0, -1, new BitmapAjaxCallback(){
						    	@Override
						    	protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						    		 iv.setImageBitmap(bm);
						    		 new PhotoViewAttacher(iv);
						    	}
					});

					((ViewPager) view).addView(imgContainer, 0);
				}catch (Exception ex){ }
				return imgContainer;
			}
		});

		imgVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Opens at the tapped image. ViewPager clamps an index outside 0..count-1 into range.
		imgVp.setCurrentItem(choose);

		// Closing also clears the field, so the next proWindow starts from null.
		aqAfter.id(R.id.llPPWindowClose).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pwGlyImgDetail != null) {
					pwGlyImgDetail.dismiss();
					pwGlyImgDetail = null;
				}
			}
		});

	}
	
	/***
	 * 保存图片
	 * @param v
	 */
	public void keepImg(final View v,final String imgurl){
		// Asks for confirmation first. On confirm, the bitmap is read from AQuery's cache for this
		// URL and written as a JPEG.
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setMessage("是否将图片保存到本地吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			   
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
				   AQuery aq = new AQuery(v);
				   // getCachedImage returns null once the image is no longer cached; nothing is saved then.
				   Bitmap bm = aq.id(v).getCachedImage(imgurl);
				   if(bm == null){
					   return;
				   }
				   
				   // The file name is the last path segment, e.g. "x/y/a.jpg" gives "a.jpg"; split
				   // drops trailing empty parts, so "x/y/" gives "y".
				   String[] url = imgurl.split("/");
				   
				   //指定图片要存放的文件
				   File file = new File(Environment.getExternalStorageDirectory(),"//antu//imgs//"+url[url.length-1]);
				   //判断文件是否存在
				   if(!file.exists()){
				       // Parent folders are created when the file is absent; an existing file with
				       // the same name is overwritten.
				       file.getParentFile().mkdirs();
				   }
				  
				   try {
				      //获得图片输出流
				      FileOutputStream fos = new FileOutputStream(file);               
				      // Always JPEG at quality 100, whatever format the URL names.
				      bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);     
				  
				   // The success toast appears before the stream is flushed and closed.
				   Toast.makeText(activity, "保存成功至SD卡目录/antu/imgs文件夹下", Toast.LENGTH_SHORT).show();
				             
				      //输出图片到文件中
				      fos.flush();               
				      fos.close();
				      
				      dialog.dismiss();               
				  } catch (FileNotFoundException e) {
				      // On a write failure only the stack trace is printed; no message reaches the
				      // user.
				      e.printStackTrace();
				  } catch (IOException e) {
				      e.printStackTrace();
				  } 


			   }
			  });
			  builder.setNegativeButton("取消",
			   new android.content.DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			     dialog.dismiss();
			    }
			   });
			  builder.create().show();

	}

}
