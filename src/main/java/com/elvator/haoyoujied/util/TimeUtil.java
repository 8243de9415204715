/*
 * Turns Unix timestamps in seconds into Chinese display text and compares or joins "yyyy-MM-dd
 * HH:mm" strings. converTime subtracts the timestamp from TimeCache's current timestamp and picks
 * relative text for recent times, falling back to getStandardTime or getStandardTime2 for older
 * ones.
 */
package com.elvator.haoyoujied.util;

import com.elvator.haoyoujie.app.TimeCache;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	
	
	/**
	 * Both values are in seconds, and a future timestamp gives a negative gap that ends in "刚刚".
	 * Bounds are strict, so a gap of exactly 3600 becomes "60分钟前" and exactly 30 days becomes
	 * "30天前".
	 */
	public static String converTime(long timestamp){
        long currentSeconds = TimeCache.getInstance().getCurrentTimestamp();
        long timeGap = currentSeconds-timestamp;
        String timeStr = null;
        // The year threshold is 24*3600*365 = 31,536,000 seconds, so gaps of one year or
        // more use the full date; anything from one month up to that uses month and day.
        if(timeGap >=24*3600*365){//1年以上
        	timeStr = getStandardTime2(timestamp);
        }else if(timeGap > 30*24*3600 && timeGap <24*3600*365){//1月以上,1年以内
        	timeStr = getStandardTime(timestamp);
        }else if(timeGap>24*3600){//1天以上
            timeStr = timeGap/(3600*24)+"天前";
        }else if(timeGap>3600){//1小时-24小时
            timeStr = timeGap/3600+"小时前";
        }else if(timeGap>60){//1分钟-1小时
        	timeStr = timeGap/60+"分钟前";
        }else{ 
        	timeStr="刚刚";
        }
		return timeStr;
	}
	
	public static String getStandardTime(long timestamp){
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        // Multiplying by 1000 turns seconds into the milliseconds Date expects; the default time
        // zone is used.
        Date date = new Date(timestamp*1000);
		return sdf.format(date);
	}
	
	/**
	 * Returns true only when the string parses and lies after now; unparsable input prints the
	 * trace and returns false.
	 */
	public static boolean compareTime(String time_str){
		boolean flag = false;
        DateFormat  format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
        Date currentTime = new Date();
        Date showtime;
		try {
			showtime = format1.parse(time_str);
			if(showtime.after(currentTime)){
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return flag;
	}
	
	public static String getStandardTime2(long timestamp){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(timestamp*1000);
		return sdf.format(date);
	}
	
	/**
	 * Text up to the first '-' is dropped, removing the year. If both start with the same text up
	 * to and including the first space, only the end's time follows "至"; otherwise the end's
	 * month, day and time do.
	 */
	public static String getFunctionTime(String sdate,String edate){
		String sDate = sdate.substring(sdate.indexOf("-")+1);
		String eDate = edate.substring(edate.indexOf("-")+1);
		String sDay = sdate.substring(0, sdate.indexOf(" ")+1);
		String eDay = edate.substring(0, edate.indexOf(" ")+1);
		String eTime = edate.substring(edate.indexOf(" ")+1);
		String functionDate = null;
		if(sDay.equals(eDay)){
			functionDate = sDate+"至"+eTime;
		}else{
			functionDate = sDate+"至"+eDate;
		}
		return functionDate;
	}
	
}
