/*
 * Static helpers that read the local clock through Calendar.getInstance() and format its fields as
 * zero-padded strings. They also turn strings of seconds since the epoch into formatted dates,
 * compare and measure against "yyyy-MM-dd HH:mm:ss" strings, and map dates to day-of-week labels.
 * No state is shared: each call builds its own Calendar or SimpleDateFormat. getCurrentTime feeds
 * contrast and getCountdown, so those always measure against the device clock in the default time
 * zone. Parse failures are caught and turned into a default return (false, 0 or an empty string)
 * rather than an exception.
 */
package com.bribetia.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateUtil {
	public static String getYear() {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		return y + "";
	}

	/**
	 * Builds yyyy-MM-dd from the local calendar. MONTH is zero-based, so 1 is added, and values
	 * below 10 get a leading zero; e.g. month index 2 becomes "03".
	 */
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);

		int M = c.get(Calendar.MONTH) + 1;

		int d = c.get(Calendar.DAY_OF_MONTH);

		String M_ = "";
		if (M < 10)
			M_ = "0" + M;
		else
			M_ = M + "";

		String d_ = "";
		if (d < 10)
			d_ = "0" + d;
		else
			d_ = d + "";

		return y + "-" + M_ + "-" + d_;
	}
	
	/**
	 * Same padding as getCurrentDate, but the result carries only month and day as MM-dd.
	 */
	public static String getMDDate() {
		Calendar c = Calendar.getInstance();
		c.get(Calendar.YEAR);

		int M = c.get(Calendar.MONTH) + 1;

		int d = c.get(Calendar.DAY_OF_MONTH);

		String M_ = "";
		if (M < 10)
			M_ = "0" + M;
		else
			M_ = M + "";

		String d_ = "";
		if (d < 10)
			d_ = "0" + d;
		else
			d_ = d + "";

		return M_ + "-" + d_;
	}

	/**
	 * Produces yyyy-MM-dd HH:mm:ss with HOUR_OF_DAY (0-23). contrast and getCountdown parse this
	 * output with the same pattern, so the layout must stay in step with theirs.
	 */
	public static String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);

		int M = c.get(Calendar.MONTH) + 1;

		int d = c.get(Calendar.DAY_OF_MONTH);

		String M_ = "";
		if (M < 10)
			M_ = "0" + M;
		else
			M_ = M + "";

		String d_ = "";
		if (d < 10)
			d_ = "0" + d;
		else
			d_ = d + "";

		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		int s = c.get(Calendar.SECOND);

		String h_ = "";
		if (h < 10)
			h_ = "0" + h;
		else
			h_ = h + "";

		String m_ = "";
		if (m < 10)
			m_ = "0" + m;
		else
			m_ = m + "";

		String s_ = "";
		if (s < 10)
			s_ = "0" + s;
		else
			s_ = s + "";

		return y + "-" + M_ + "-" + d_ + " " + h_ + ":" + m_ + ":" + s_;
	}
	
	/**
	 * Same steps as getCurrentTime with the year left out: MM-dd HH:mm:ss.
	 */
	public static String getCurrentMonthTime() {
		Calendar c = Calendar.getInstance();

		int M = c.get(Calendar.MONTH) + 1;

		int d = c.get(Calendar.DAY_OF_MONTH);

		String M_ = "";
		if (M < 10)
			M_ = "0" + M;
		else
			M_ = M + "";

		String d_ = "";
		if (d < 10)
			d_ = "0" + d;
		else
			d_ = d + "";

		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		int s = c.get(Calendar.SECOND);

		String h_ = "";
		if (h < 10)
			h_ = "0" + h;
		else
			h_ = h + "";

		String m_ = "";
		if (m < 10)
			m_ = "0" + m;
		else
			m_ = m + "";

		String s_ = "";
		if (s < 10)
			s_ = "0" + s;
		else
			s_ = s + "";

		return M_ + "-" + d_ + " " + h_ + ":" + m_ + ":" + s_;
	}

	/**
	 * 24-hour HH:mm with padding; e.g. 9 and 5 give "09:05".
	 */
	public static String getTime() {
		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);

		String h_ = "";
		if (h < 10)
			h_ = "0" + h;
		else
			h_ = h + "";

		String m_ = "";
		if (m < 10)
			m_ = "0" + m;
		else
			m_ = m + "";

		return h_ + ":" + m_;
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index of 0-6
	 * into the seven-entry label array. The w<0 clamp keeps the index in range.
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "", "",
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		return weekDays[w];
	}

	/**
	 * Finds the day label the same way as getWeekOfDate and returns true only when it equals one
	 * of the two literals in the condition. A label matches only if it is character-for-character
	 * identical to a literal.
	 */
	public static boolean isHoliday(Date dt) {
		boolean isholiday = false;
		String[] weekDays = { "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "", "",
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		if (weekDays[w].equals("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")
				|| weekDays[w].equals("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"))
			isholiday = true;

		return isholiday;
	}

	/**
	 * Returns 30 maps for 30 consecutive days starting at dt. Each map holds the yyyy-MM-dd date
	 * under "date" and that day's label under a second key.
	 */
	public static List<Map<String, String>> getWeekFormDate(Date dt) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String[] weekDays = { "\ufffd\ufffd\ufffd\ufffd", "", "",
				"\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd",
				"\ufffd\ufffd\ufffd\ufffd" };
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		sf.format(cal.getTime());

		for (int i = 0; i < 30; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("date", sf.format(cal.getTime()));
			int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
			if (w < 0)
				w = 0;
			map.put("", weekDays[w]);
			list.add(map);
			// add() normalises across month and year ends, so the sequence carries on into the
			// next year without a gap.
			cal.add(Calendar.DAY_OF_YEAR, +1);
		}
		return list;
	}

	/**
	 * Parses time with the formatter's pattern and returns epoch milliseconds. On a ParseException
	 * the trace is printed and 0 is returned, so a failure looks the same as the epoch itself.
	 */
	public static long getMathTime(String time) {

		long num = 0;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("");
			Date date = sdf.parse(time);
			num = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return num;
	}
	
	/**
	 * Same steps and failure result as getMathTime.
	 */
	public static long getMillTime(String time) {

		long num = 0;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("");
			Date date = sdf.parse(time);
			num = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return num;
	}
	  /**
	   * Treats unixDate as seconds since the epoch, multiplies by 1000 and formats the result as
	   * yyyy-MM-dd in the default time zone; e.g. "86400" becomes 86400000 ms, one day after the
	   * epoch. If parsing fails, unixLong stays 0 and the epoch's local date is returned.
	   */
	  public static  String getDate(String unixDate) {
		    SimpleDateFormat fm2 = new SimpleDateFormat(
		                "yyyy-MM-dd");
		            long unixLong = 0;
		            String date = "";
		            try {
		                unixLong = Long.parseLong(unixDate) * 1000;
		            } catch (Exception ex) {
		                
		            }
		            try {
		                date = fm2.format(unixLong);
		            } catch (Exception ex) {
		                
		            }
		return date;
		    }
	   /**
	    * Same seconds-to-milliseconds conversion as getDate, with the output precise to the
	    * minute.
	    */
	   public static  String getDatenyrsf(String unixDate) {
		     SimpleDateFormat fm2 = new SimpleDateFormat(
		                 "yyyy-MM-dd HH:mm");
		             long unixLong = 0;
		             String date = "";
		             try {
		                 unixLong = Long.parseLong(unixDate) * 1000;
		             } catch (Exception ex) {
		                 
		             }
		             try {
		                 date = fm2.format(unixLong);
		             } catch (Exception ex) {
		                 
		             }
		 return date;
		     }
		  public static  String getDateyd(String unixDate) {
			    SimpleDateFormat fm2 = new SimpleDateFormat(
			                "");
			            long unixLong = 0;
			            String date = "";
			            try {
			                unixLong = Long.parseLong(unixDate) * 1000;
			            } catch (Exception ex) {
			                
			            }
			            try {
			                date = fm2.format(unixLong);
			            } catch (Exception ex) {
			                
			            }
			return date;
			    }
		/**
		 * Same conversion with seconds included, which is the pattern that contrast and
		 * getCountdown parse.
		 */
		public static String getDatesfm(String unixDate) {
			SimpleDateFormat fm2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			long unixLong = 0;
			String date = "";
			try {
				unixLong = Long.parseLong(unixDate) * 1000;
			} catch (Exception ex) {

			}
			try {
				date = fm2.format(unixLong);
			} catch (Exception ex) {

			}
			return date;
		}
		/**
		 * Gives the same output as getDatenyrsf for the same input.
		 */
		public static String getDatesf(String unixDate) {
			SimpleDateFormat fm2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			long unixLong = 0;
			String date = "";
			try {
				unixLong = Long.parseLong(unixDate) * 1000;
			} catch (Exception ex) {

			}
			try {
				date = fm2.format(unixLong);
			} catch (Exception ex) {

			}
			return date;
		}
    
	/**
	 * Returns true when date is strictly earlier than now. Both sides go through the same
	 * second-precision pattern, so a date in the current second counts as not earlier. Unparseable
	 * input returns false.
	 */
	public static boolean contrast(String date) {
		boolean iscontrast = false;
		try{
			String DateStr2=getCurrentTime();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateTime1 = dateFormat.parse(date);
			Date dateTime2 = dateFormat.parse(DateStr2);
			int i = dateTime1.compareTo(dateTime2);
			if(i<0){
				iscontrast = true;
			}
		}catch(ParseException e){
			  e.printStackTrace();  
		}
		return iscontrast;
	}
	/**
	 * Returns the time left until over, extended by sac seconds, as day:hour:min:sec with no
	 * padding. Each unit is the total in that unit minus the larger units already taken; e.g.
	 * l=90061000 ms gives day 1, hour 25-24=1, min 1501-1440-60=1 and s 90061-86400-3600-60=1, so
	 * the result is "1:1:1:1". A deadline in the past makes l negative and every part zero or
	 * negative.
	 */
	public static String getCountdown(String over,long sac) {
		String time="";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now;
		try {
			now = df.parse(getCurrentTime());
			Date date=
		    df.parse(over);
		    long l=date.getTime()-now.getTime()+1000*sac;
		    long day=l/(24*60*60*1000);
		    long hour=(l/(60*60*1000)-day*24);
		    long min=((l/(60*1000))-day*24*60-hour*60);
		    long s=(l/1000-day*24*60*60-hour*60*60-min*60);
		    time=day+":"+hour+":"+min+":"+s;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	   public static  String getMonthDay(int days,String startdate) {
 
	      // The 24L literal forces long arithmetic, so a large day count does not overflow int
	      // before the value is widened.
	      long dayss=days*24L*60*60*1000;
	      String time="";
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date stdate;
			try {
				stdate = df.parse(startdate);
		   long enddays=dayss+stdate.getTime();
		   Date enddate=new Date(enddays);
		   Log.d("data", stdate+" "+enddate);
		   Calendar cal1 = Calendar.getInstance();
		   cal1.setTime(stdate);
		   Calendar cal2 = Calendar.getInstance();
		   cal2.setTime(enddate);
		   // Counts whole months from the calendar fields only, ignoring days. e.g. 15 days after
		   // the 20th of a 31-day month lands on the 4th of the next month, giving month 1.
		   int  month= (cal2.get(Calendar.YEAR)-cal1.get(Calendar.YEAR))*12+cal2.get(Calendar.MONTH)-cal1.get(Calendar.MONTH);
		   Log.d("data",cal2.get(Calendar.MONTH)+" "+cal1.get(Calendar.MONTH));
		   int  day=cal2.get(Calendar.DATE);
		Log.d("data",cal2.get(Calendar.DATE)+" "+cal1.get(Calendar.DATE));
		
		// Digits are concatenated, not added: month 1 and day 4 give "14". When the end date stays
		// in the start month, month is 0 and the result is replaced by the plain day count.
		if(month>0){
			time=time+month+"";
		}
		if(day>0){
			time=time+day+"";
		}
		if(month==0){
			time=days+"";
		}
	  } catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
		  }
	   
}
