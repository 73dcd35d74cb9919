/*
 * Static string helpers that cut image paths out of HTML-like text. Some also repeat a path's last
 * four characters as an extra suffix, as chosen by a size argument. The constructor only stores
 * the activity.
 */
package com.bribetia.util;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ImageSrcUtil {
	private Activity activity;
	
	public ImageSrcUtil(Activity act){
		this.activity = act;
	}
	

	
	/**
	 * <img src="/UF/UploadFiles/example.jpg"
	 * 
	 * **/
	public  static String getImgSrc(String img){
		
		
		// An empty string is returned unchanged; a null argument throws NullPointerException here.
		if( !img.equals("")){
					
					// Example: `<img src="/UF/UploadFiles/example.jpg"` is cut from "UF" and then
					// at the next quote, giving `UF/UploadFiles/example.jpg` without the leading
					// slash.
					int start_str = img.indexOf("UF");
					if(start_str != -1){						
						img = img.substring(start_str);	
					}

					
					int end_str = img.indexOf("\"");
					if(end_str != -1){						
						img = img.substring(0,end_str);	
					}

				}
		
		return img;

	}
	
	/**
	 * Each pass takes text from the first "/" up to the next quote. A path longer than 4
	 * characters gets the suffix rule and a Const.DOMAINNOT prefix. The loop stops at the first
	 * missing slash, quote or ">".
	 */
	public static List<String> getArrayImg(String imgall,int size){
		List<String> list = new ArrayList<String>();
		
		
		while(true){
			int start_str = imgall.indexOf("/");
			if(start_str != -1){						
				 String img = imgall.substring(start_str);
				 int end_str = img.indexOf("\"");
				 if(end_str != -1){
					 // Paths of 4 characters or fewer are skipped.
					 if (end_str>4) {
						img = img.substring(0, end_str);
						
						int srcSize = img.length();
						// endSrc is the last four characters, e.g. ".jpg". Size 1 turns "/a/b.jpg"
						// into "/a/b.jpg.jpg", size 2 appends it twice, and any other size appends
						// nothing.
						String endSrc = img.substring(srcSize-4, srcSize);
						
						if(size == 1){
							img += endSrc;
						}else if(size == 2){
							img += endSrc+endSrc;
						}

						img = Const.DOMAINNOT+img;
						Log.d("img", img);
						list.add(img);
						
					}

				}else{
					break;
				}
					
					  

			}else{
				break;
			}
			
			// The search for ">" starts at the slash, so the next pass begins after the tag that
			// held this path.
			int start = imgall.indexOf(">", start_str);
			if(start != -1){						
				 imgall = imgall.substring(start+1);
			}else{
				break;
			}

			
		}

		
		
		return list;

	}
	
	
	
	/**
	 * Applies the same suffix rule to one string: "a.png" with size 2 becomes "a.png.png.png".
	 * Strings of 4 or fewer characters are returned unchanged.
	 */
	public static String getImgEnd(String src,int size){
		
		int srcSize = src.length();
		if (src.length()>4) {
			String endSrc = src.substring(srcSize-4, srcSize);
			if(size == 1){
				
				src += endSrc;
			}else if(size == 2){
				src += endSrc+endSrc;
			}
			
			
		}
		
		
		return src;

	}


}
