/*
 * Formats dates and timestamps into fixed patterns, renders relative ages such as minutes or hours
 * ago from string resources, and parses yyyy-MM-dd text. Every method builds its own
 * SimpleDateFormat, so calls share no formatter state; getDate pins the China locale while the
 * others use the device default.
 */
package com.veltanex.nanyang.feas.tools;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.veltanex.nanyang.feas.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间处理
 *
 */
public class DateUtils {
	
	/**
	 * A null or empty pattern falls back to yyyy-MM-dd.
	 */
	public static String getFormatDateStr(Date date ,String dateFormat){
		if(dateFormat== null||dateFormat.length() == 0) dateFormat="yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String dateStr = sdf.format(date);
		dateStr=sdf.format(date);
		
		return dateStr;
	}
	public static String getFormatDateStr(Date date){
		return getFormatDateStr(date,null);
	}
	
	/**
	 * A null date gives an empty string rather than an exception.
	 */
	public static String format(Date value) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		if (value != null) {
			return dateFormatter.format(value);
		} else {
			return "";
		}
	}
	
	
	public static String getDateTime(Long time){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}	
	public static String getDate1(Long time){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}	
	

	public static String getDateTime1(Long time){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}
	public static String getDateTime2(Long time){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}
	public static String formatDate(Date value) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");   
		if (value != null) {
			return dateFormatter.format(value);
		} else {
			return "";
		}
	}
	
	/**
	 * 格式化动态时间
	 * @param context 保存字符串的Context
	 * @param timestamp 时间戳
	 * @return
	 */
	public static String formatDynamicDate(Context context, final long timestamp) {
		// Durations in milliseconds fit in int; the largest used, seven days, is 604,800,000.
		final int second = 1000;
		final int minute = second * 60;
		final int hour = minute * 60;
		final int day = hour * 24;
		final int threeDays = day * 3;
		final int twoDays = day * 2;
		final int oneDay = day;
			
		// 建立Time对象，并设置为所需要转换的时间
		Time thenTime = new Time();
		thenTime.set(timestamp);
		
		// 计算时间差
		long msInterval = Math.abs(System.currentTimeMillis() - timestamp);
		
		// Buckets are checked from largest to smallest; because the gap is an absolute value, a
		// future timestamp lands in the same bucket as a past one equally far away.
		String result = null;
		if(msInterval >= day * 7) {
			result = getDate(timestamp); // 超过七天显示日期
		} else if(msInterval >= threeDays) {
			result = context.getResources().getString(R.string.time_fmt_4days);
		} else if(msInterval >= twoDays) {
			// The two- and one-day templates are filled with the hour and minute of the original
			// timestamp, not of the gap.
			String tpl = context.getResources().getString(R.string.time_fmt_2days);
			result = String.format(tpl, thenTime.hour, thenTime.minute);
		} else if( msInterval >= oneDay) {
			String tpl = context.getResources().getString(R.string.time_fmt_1days);
			result = String.format(tpl, thenTime.hour, thenTime.minute);
		} else if( msInterval >= hour){
			// 超过1小时
			int hours = (int) (msInterval / hour);
			// Whole hours, rounded down: a gap of 5,400,000 ms gives 1.
			String tpl = context.getResources().getString(R.string.time_fmt_hour);
			result = String.format(tpl, hours);
		} else if( msInterval >= minute * 30){
			result = context.getResources().getString(R.string.time_fmt_hour_half);
		} else if( msInterval >= minute){
			// 超过1分钟
			int minutes = (int) (msInterval / minute);
			// Whole minutes, rounded down: 150,000 ms gives 2; gaps under a minute show the now
			// string.
			String tpl = context.getResources().getString(R.string.time_fmt_minute);
			result = String.format(tpl, minutes);
		} else {
			result = context.getResources().getString(R.string.time_fmt_now);
		}
		return result;
	}
	
	/**
	 * 获取时间
	 * @param time
	 * @return
	 */
	public static String getDate(long time) {
		// Month-day and 24-hour time without the year.
		SimpleDateFormat localDateFmt =
				new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		Date date = new Date(time);
		return localDateFmt.format(date);
	}
	
	 /**
	  * Null or empty text gives the current time, unparsable text gives null, otherwise midnight
	  * of that yyyy-MM-dd day in the default time zone.
	  */
	 public static Date getStringToDateTime(String str) {  
	        if(TextUtils.isEmpty(str)) {  
	            return new Date(System.currentTimeMillis());  
	        }  
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
	        Date date = new Date();  
	        try {  
	            date = sdf.parse(str);  
	        } catch (ParseException e) {  
	            e.printStackTrace();  
	            return null;  
	        }  
	        return date;  
	    } 	
}
