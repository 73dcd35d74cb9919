/*
 * Renders an HTML content string into an existing vertical LinearLayout. The content is split into
 * pieces: each piece containing an img tag becomes a centered ImageView filled asynchronously
 * through GetImgageUtil, and each other piece becomes a black 16sp TextView with clickable links.
 * Separately, processCont scans span tags for a foreground color and an rgb background into four
 * parallel lists. MyHtmlTagHandler then reads those lists by the running index num, so processCont
 * must run on the same HTML before the handler is used.
 */
package com.bribetia.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Html.TagHandler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class ContUtil {
	private AQuery aq;
	private GetImgageUtil getImage;
	/**
	 * Parallel lists with one entry per span found by processCont; index i in each list describes
	 * the same span.
	 */
	private List<String> colors;
	private List<Integer> bgReds;
	private List<Integer> bgGreens;
	private List<Integer> bgBlues;
	/**
	 * Cursor into the parallel lists, advanced by the tag handler on each closing span and never
	 * reset.
	 */
	private int num = 0;

	/**
	 * rid must be the id of a LinearLayout in act's view; the lists and image helper are created
	 * first because createLayout runs immediately.
	 */
	public ContUtil(Activity act, String content, int rid) {
		aq = new AQuery(act);
		colors = new ArrayList<String>();
		bgReds = new ArrayList<Integer>();
		bgGreens = new ArrayList<Integer>();
		bgBlues = new ArrayList<Integer>();
		getImage = new GetImgageUtil(aq, act);
		createLayout(act, content,rid);
	}

	private void createLayout(Activity act, String content,int rid) {
		
		String[] aryCont = CommHelper.decodeHtml(CommHelper.parseImgUrl(content,""));
		LinearLayout llCont = (LinearLayout) aq.id(rid).getView();
		// One LayoutParams instance is shared by every TextView created below.
		LayoutParams paramsTxt = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams paramsImg = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		paramsImg.setMargins(0, 0, 0, 5);
		for(String cont:aryCont){ 
			 try {
				 // Any piece without the "<img " marker is treated as text.
				 if(cont.indexOf("<img ") == -1){
						TextView tv = new TextView(act);
						tv.setLayoutParams(paramsTxt);
						// No tag handler is passed here, so span colors from processCont are not
						// applied to these views.
						tv.setText(Html.fromHtml(cont), TextView.BufferType.SPANNABLE);
						tv.setMovementMethod(LinkMovementMethod.getInstance());
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(16);

						llCont.addView(tv);
					}else{
						// The wrapper and empty ImageView are added before the URL is parsed, so a
						// failure further down leaves an empty image slot in the layout.
						LinearLayout llIv = new LinearLayout(act);
						llIv.setGravity(Gravity.CENTER);
						ImageView iv = new ImageView(act);
						iv.setAdjustViewBounds(true);
						llIv.addView(iv);
						llCont.addView(llIv);
						iv.setScaleType(ScaleType.FIT_XY);
						iv.setAdjustViewBounds(true);
						iv.setLayoutParams(paramsImg);
						String imgUrl = CommHelper.transImgfile(cont);
						// If the URL has no ".", lastIndexOf returns -1 and substring throws; the
						// catch below then skips loading that image.
						String ext = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
						// Target width is the display width minus 20 pixels.
						getImage.getImage(imgUrl,iv,act.getWindowManager().getDefaultDisplay().getWidth()-20);
					}
			 } catch (Exception e) {
				e.printStackTrace();
				}
		}
	}
	
	public void processCont(String cont){
		// After splitting on "<span", element i+1 holds the text following the i-th span, so each
		// span gets exactly one entry in all four lists.
		String[] conts = cont.split("<span");
		for(int i=0;i<conts.length-1;i++){
			if(conts[i+1].indexOf("\"color:")>0){
				int len = conts[i+1].indexOf("\"color:");
				// The 7 characters after the 7-character "\"color:" marker are taken as the hex
				// color, e.g. style="color:#ff0000;" yields "#ff0000".
				colors.add(conts[i+1].substring(len+7, len+14));
				bgReds.add(238);
				bgGreens.add(243);
				bgBlues.add(250);
			}else if(conts[i+1].indexOf("rgb(")<0){
				colors.add("#000000");
				bgReds.add(238);
				bgGreens.add(243);
				bgBlues.add(250);
			}else{
				colors.add("#000000");
				String co = conts[i+1].substring(conts[i+1].indexOf("rgb(")+4);
				co = co.substring(0, co.indexOf(")"));
				// Separators are assumed to be ", ", so the leading space is stripped from the
				// second and third parts, e.g. "rgb(255, 0, 0)" yields 255, 0, 0.
				String[] items = co.split(",");
				bgReds.add(Integer.parseInt(items[0]));
				bgGreens.add(Integer.parseInt(items[1].substring(1)));
				bgBlues.add(Integer.parseInt(items[2].substring(1)));
			}
		}
	}
	
	public class MyHtmlTagHandler implements TagHandler {  

		@Override
	    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {  
	        if(tag.equalsIgnoreCase("span")){  
	        	processStrike(opening,output);
	        }  
	    }  
	      
	          
	    /**
	     * Opening tags only drop a marker; the color spans are applied on the matching closing
	     * tag, over the text between the two.
	     */
	    private void processStrike(boolean opening, Editable output) {  
	        int len = output.length();
			// Reads colors.get(num) on both opening and closing calls, so colors needs an entry at
			// the current index or this line throws.
			Log.d("data", num+" "+colors.get(num));
	        if(opening){  
	              
	            // A zero-length span flagged SPAN_MARK_MARK records where the span's text starts.
	            output.setSpan(new StrikethroughSpan(), len, len, Spanned.SPAN_MARK_MARK);  
	        }else{  
	              
	            Object obj = getLast(output, StrikethroughSpan.class);   
	            int where = output.getSpanStart(obj);  
	              
	            output.removeSpan(obj);  
	              
	            if(where != len){  
	            	
	                output.setSpan(new ForegroundColorSpan(Color.parseColor(colors.get(num))),   
	                                    where, len,   
	                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	              // Alpha 100 out of 255 makes the background color partly transparent.
	              output.setSpan(new BackgroundColorSpan(Color.argb(100, bgReds.get(num),bgGreens.get(num),bgBlues.get(num))),
	            		  						where, len,
	            		  						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }  
	            // Runs only on closing tags, so each span consumes one list entry in the order its
	            // tag closes.
	            num++;
	        }  
	    }  
	     
	      
	/**
	 * Returns the last SPAN_MARK_MARK span of the given kind, searching backwards through the
	 * array from getSpans, or null when none exists.
	 */
	private Object getLast(Editable text, Class kind) {  
	     
	    Object[] objs = text.getSpans(0, text.length(), kind);  
	    if (objs.length == 0) {  
	       return null;  
	    } else {  
	       for(int i=objs.length;i>0;i--) {  
	          if(text.getSpanFlags(objs[i-1]) == Spannable.SPAN_MARK_MARK) {  
	             return objs[i-1];  
	          }     
	       }  
	       return null;  
	    }  
	 }  
	}  
}
