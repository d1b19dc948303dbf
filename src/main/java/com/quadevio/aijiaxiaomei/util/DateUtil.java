/*
 * Static date helpers built on SimpleDateFormat and Calendar in the default locale and time zone.
 * Each call creates its own formatter, so none of them share formatter state. The public pattern
 * fields are not final, so reassigning one changes every method that reads it. Parsing goes mostly
 * through getDate, which compare, SmallThanNow and InsertionSort rely on. On a parse failure most
 * helpers log or print the error and return null, an empty string, false or a default index rather
 * than throw.
 */
package com.quadevio.aijiaxiaomei.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {
	/**
	 * Pattern InsertionSort uses to order times of day.
	 */
	public static String hourFormat = "HH:mm";
	/**
	 * Full timestamp pattern shared by getNowTime, GetWeek, Date2Add, SmallThanNow and
	 * getNowTime(String).
	 */
	public static String format = "yyyy-MM-dd HH:mm:ss";
	public static String dayFormat = "d";
    public static String monthFormat = "M";
	/** 获取的格式的日期 */
	public static String shortFormat = "yyyyMM";
	public static String shortFormatZh = "yyyy年M月";
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	private static final String[] dayNames = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * Returns -1, 0 or 1. Both strings must parse under format, because getDate returns null for
	 * an empty or unparseable string and d1.equals then throws NullPointerException.
	 */
	public static int compare(String date1, String date2, String format) {
		Date d1 = DateUtil.getDate(date1, format);
		Date d2 = DateUtil.getDate(date2, format);
		if (d1.equals(d2))
			return 0;
		else
			return d1.before(d2) ? -1 : 1;
	}
	//添加日期判断方法
	public static int compareYear(String year1, String year2){
		// Non-numeric input throws NumberFormatException.
		int y1 = Integer.parseInt(year1);
		int y2 = Integer.parseInt(year2);
		if(y1 == y2){
			return 0;
		}else if(y1 < y2){
			return -1;
		}else{
			return 1;
		}
	}
	public static int compareHs(String time1, String time2){
		// Dropping the colons turns "09:30" into 930 and "10:05" into 1005, so numeric order
		// follows time order when both strings use the same minute width.
		String t1 = time1.replace(":","");
		String t2 = time2.replace(":","");
		int y1 = Integer.parseInt(t1);// hhmm
		int y2 = Integer.parseInt(t2);
		if(y1 == y2){
			return 0;
		}else if(y1 < y2){
			return -1;
		}else{
			return 1;
		}
	}

	public static Date getNowTime(String hs) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		// Today's date plus hs is parsed with the full pattern, so hs needs seconds: "08:30:00"
		// works, while "08:30" fails to parse and gives null.
		String nd = sdf.format(new Date(System.currentTimeMillis())) + " " + hs;
		Date d = getDate(nd, format);
		return d;
	}

	/**
	 * 获取当前年月
	 */
	public static String getNowDate() {
		// yyyyMM gives six digits, the year followed by a zero-padded month.
		SimpleDateFormat sdf = new SimpleDateFormat(shortFormat,Locale.getDefault());
		String nd = sdf.format(new Date(System.currentTimeMillis()));
		return nd;
	}

	/**
	 * 获取当前日期时间
	 */
	public static String getNowDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.getDefault());
		String nd = sdf.format(new Date(System.currentTimeMillis()));
		return nd;
	}

    /**
     * 获取当前月份
     */
    public static String getNowMonth() {
        // The single "M" gives 1 to 12 without padding; getNowDay's "d" likewise gives 1 to 31.
        SimpleDateFormat sdf = new SimpleDateFormat(monthFormat,Locale.getDefault());
        String nd = sdf.format(new Date(System.currentTimeMillis()));
        return nd;
    }
	/**
	 * 获取当前天
	 */
	public static String getNowDay() {
		SimpleDateFormat sdf = new SimpleDateFormat(dayFormat,Locale.getDefault());
		String nd = sdf.format(new Date(System.currentTimeMillis()));
		return nd;
	}

	public static int getNowHour(){
		// "H" is the 0 to 23 hour, so the parse always succeeds.
		SimpleDateFormat sdf = new SimpleDateFormat("H",Locale.getDefault());
		String nd = sdf.format(new Date(System.currentTimeMillis()));
		int hour = Integer.parseInt(nd);
		return hour;
	}

	/**
	 * 获取当前年月，中文
	 */
	public static String getNowDateZh() {
		SimpleDateFormat sdf = new SimpleDateFormat(shortFormatZh,Locale.getDefault());
		String nd = sdf.format(new Date(System.currentTimeMillis()));
		return nd;
	}

	/**
	 * 获取当前日期时间，只取到当前年份
	 * 
	 * @return eg：2014年
	 */
	public static String getNowYearZh() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年",Locale.getDefault());
		String nd = sdf.format(new Date(System.currentTimeMillis()));
		return nd;
	}

	/**
	 * 获取当前年份
	 * 
	 * @return eg：2014
	 */
	public static String getNowYear() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy",Locale.getDefault());
		String nd = sdf.format(new Date(System.currentTimeMillis()));
		return nd;
	}



	/**
	 * date日期转换为string日期
	 */
	public static String getStrDate(Date date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format,Locale.getDefault());
		return formatter.format(date);
	}

	/**
	 * string日期转换为date日期
	 */
	public static Date getDate(String strDate, String format) {
		// An empty string short-circuits to null; a null string throws here. A parse error is
		// logged and also yields null.
		if (strDate.equals(""))
			return null;
		SimpleDateFormat formatter = new SimpleDateFormat(format,Locale.getDefault());
		Date date = null;
		try {
			date = formatter.parse(strDate);
		} catch (ParseException e) {
			L.e("DateUtil","ERROR:string to date is error "+ e.getMessage());
		}
		return date;
	}


	/**
	 * Names mirror the pattern letters and choose which Calendar field Date2Add shifts.
	 */
	public enum Unit{
		yyyy, MM, dd, HH, mm, ss
	}

	/**
	 * Sorts in place by HH:mm and returns the same list. Each slot i takes the earliest time found
	 * after it by swapping. For ["10:00","08:00","09:00"], i=0 swaps in 08:00, giving [08,10,09];
	 * i=1 swaps 09 with 10. Equal times compare 0 and are not swapped.
	 */
	public static List<String> InsertionSort(List<String> list){
		for(int i = 0; i < list.size(); i++){
			String a = list.get(i);
			for(int j = i + 1; j < list.size(); j++){
				String b = list.get(j);
				if(DateUtil.compare(a, b, hourFormat) == 1){
					list.set(i, b);
					list.set(j, a);
					a = b;
				}
			}
		}
		return list;
	}

	public static String GetWeek(String pTime) {
		SimpleDateFormat format = new SimpleDateFormat(DateUtil.format,Locale.getDefault());
		Date date;
		Calendar cal = Calendar.getInstance();
		int dayIndex = 0;
		try {
			date = format.parse(pTime);
			cal.setTime(date);
			dayIndex = cal.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs 1 to 7, so this gives 0 to 6. On a parse failure dayIndex stays 0
			// and the Sunday name is returned.
			dayIndex = dayIndex - 1;
			dayIndex = (dayIndex >= 0 ? dayIndex : 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dayNames[dayIndex];
	}

	/**
	 * 获取当前星期
	 */
	public static String GetWeek() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int dayIndex = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK is always 1 to 7 here, so the index stays in range without clamping.
		dayIndex = dayIndex - 1;
		return dayNames[dayIndex];
	}

	/**
	 * date日期加Unit得到相应的Str格式的日期
	 * 
	 * @param str
	 *            yyyy-MM-dd HH:mm:ss
	 * @param unit
	 *            enum Unit{ yyyy, MM, dd, HH, mm, ss }
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String Date2Add(String str, Unit unit, int value) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtil.format,Locale.getDefault());
		Date date;
		String strTemp = "";
		Calendar calendar = Calendar.getInstance();
		try {
			date = dateFormat.parse(str);
			calendar.setTime(date);
			// Calendar.add carries into larger fields, so adding one dd to a month's last day
			// gives the first of the next month. Unit.HH uses HOUR, which add treats as a plain
			// hour count. A parse failure returns "".
			if (unit.equals(Unit.yyyy))
				calendar.add(Calendar.YEAR, value);
			else if (unit.equals(Unit.MM))
				calendar.add(Calendar.MONTH, value);
			else if (unit.equals(Unit.dd))
				calendar.add(Calendar.DATE, value);
			else if (unit.equals(Unit.HH))
				calendar.add(Calendar.HOUR, value);
			else if (unit.equals(Unit.mm))
				calendar.add(Calendar.MINUTE, value);
			else if (unit.equals(Unit.ss))
				calendar.add(Calendar.SECOND, value);
			strTemp = getStrDate(calendar.getTime(), DateUtil.format);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strTemp;
	}

	/**
	 * 获取当前时间
	 */
	public static String GetNowDay(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.getDefault());
		String nd = sdf.format(new Date(System.currentTimeMillis()));
		return nd;
	}

	public static String getNowTimeStr(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern,Locale.getDefault());
		String nd = sdf.format(new Date(System.currentTimeMillis()));
		return nd;
	}
	
	/**
	 * 获取当前时间
	 */
	public static String getNowTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.getDefault());
		String nd = sdf.format(new Date(System.currentTimeMillis()));
		return nd;
	}

	/**
	 * 判断给定字符串 时间是否小于现在时间。
	 */
	public static boolean SmallThanNow(String str) {
		// Slashes are turned into dashes so "yyyy/MM/dd HH:mm:ss" input also parses. The result is
		// true only when now is strictly later; an equal time gives false.
		String strTemp = str.replaceAll("/", "-");

		int value = compare(getNowTime(), strTemp, format);
		if (value > 0)
			return true;
		else
			return false;

	}


	/**
	 * Expects year, month, day, hour, minute, second. MONTH is zero-based and used as given, so
	 * "3" means April. HOUR is the 12-hour field, so AM/PM and milliseconds keep the current
	 * time's values.
	 */
	public static Calendar Str2Cale(String[] args) {
		Calendar cale2 = Calendar.getInstance();
		cale2.set(Calendar.YEAR, Integer.parseInt(args[0]));
		cale2.set(Calendar.MONTH, Integer.parseInt(args[1]));
		cale2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(args[2]));
		cale2.set(Calendar.HOUR, Integer.parseInt(args[3]));
		cale2.set(Calendar.MINUTE, Integer.parseInt(args[4]));
		cale2.set(Calendar.SECOND, Integer.parseInt(args[5]));
		return cale2;
	}

	public static boolean compareDate(String s) {
		try {
			Date date = new Date();
			SimpleDateFormat df ;
			df = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
			// The parsed date is that day's midnight, so today's date returns true at any moment
			// after midnight. Unparseable input returns false.
			Date dt1 = df.parse(s);
			if (dt1.before(date)) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException exception) {
			exception.printStackTrace();
		}
		return false;
	}

	public static String getDateFromTime(Long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
		// 秒数转毫秒数
		return formatter.format(new Date(time * 1000));
	}
	
	/**
	 * 返回现在的时间 精确到天
	 */
	public static Long getLongFromNow() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Clearing hour, minute, second and millisecond leaves local midnight of today, which is
		// then returned in seconds.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis()/1000;
	}

	/**
	 * 格式化时间，格式yyyy-MM-dd HH:mm
	 */
	public static String getTime(Date d){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		return sdf.format(d);
	}

	/**
	 * 获取之前第num天（月 日 星期）
	 */
	public static StringBuilder getPassDate(int num) {
		Calendar calendar = Calendar.getInstance();
		// The default lenient Calendar normalizes an out-of-range day: from day 3 with num 5, day
		// -2 rolls back into the previous month.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - num);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		String weak = "";
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			weak = "周日";
			break;
		case Calendar.MONDAY:
			weak = "周一";
			break;
		case Calendar.TUESDAY:
			weak = "周二";
			break;
		case Calendar.WEDNESDAY:
			weak = "周三";
			break;
		case Calendar.THURSDAY:
			weak = "周四";
			break;
		case Calendar.FRIDAY:
			weak = "周五";
			break;
		case Calendar.SATURDAY:
			weak = "周六";
			break;
		default:
			break;
		}

		StringBuilder st = new StringBuilder();

		// MONTH is zero-based, hence the +1. Month and day are padded to two digits, so March 7
		// gives "03月07日" followed by a space and the weekday.
		st.append(month + 1 < 10 ? new StringBuilder("0")
				.append(String.valueOf(month + 1)).append("月").toString()
				: String.valueOf(month + 1) + "月");

		st.append(date < 10 ? "0" + date + "日" : String.valueOf(date) + "日");
		st.append(" ").append(weak);
		return st;
	}
	/**
	 * 获取之后第num天（月 日 星期）
	 */
	public static StringBuilder getPeriodDate(int num) {
		Calendar calendar = Calendar.getInstance();
		// Same as getPassDate, but counts num days forward.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + num);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		String weak = "";
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			weak = "周日";
			break;
		case Calendar.MONDAY:
			weak = "周一";
			break;
		case Calendar.TUESDAY:
			weak = "周二";
			break;
		case Calendar.WEDNESDAY:
			weak = "周三";
			break;
		case Calendar.THURSDAY:
			weak = "周四";
			break;
		case Calendar.FRIDAY:
			weak = "周五";
			break;
		case Calendar.SATURDAY:
			weak = "周六";
			break;
		default:
			break;
		}

		StringBuilder st = new StringBuilder();

		st.append(month + 1 < 10 ? new StringBuilder("0")
				.append(String.valueOf(month + 1)).append("月").toString()
				: String.valueOf(month + 1) + "月");

		st.append(date < 10 ? "0" + date + "日" : String.valueOf(date) + "日");
		st.append(" ").append(weak);
		return st;
	}

	/**
	 * desc:   
	 * 获取当前时间之前或者之后天的时间
	 * 例如：
	 * 当前时间 2014年01月31日
	 * 一天后的时间2014年01月32日
	 * 那么打的出来就是2014-02-01
	 * @param isBefore 是之前还是之后（true之前，false之后）
	 * @param day 天数
	 * @return  如："2014-06-01 "
	 */
	public static StringBuilder getBeforeOrAfterDate(boolean isBefore,int day){
		Calendar calendar = Calendar.getInstance();
		// Produces "yyyy-MM-dd" with a trailing space. The month and day are padded, and lenient
		// day arithmetic carries across month and year ends.
		calendar.set(Calendar.DATE, isBefore ? calendar.get(Calendar.DATE)-day : calendar.get(Calendar.DATE)+day);
		StringBuilder sb = new StringBuilder();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);
		sb.append(year).append("-");
		sb.append(month + 1 < 10 ? new StringBuilder("0").append(month + 1).append("-").toString()
				: (month + 1) + "-");
		sb.append(date < 10 ? "0"+date : date).append(" ");
		return sb;
	}

	/**
	 * 获取之前天
	 */
	public static StringBuilder getBeforeOrAfterDate(int num) {
		Calendar calendar = Calendar.getInstance();
		// Same arithmetic as getPassDate, but puts a space before 月 and 日 and two spaces before
		// the weekday.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - num);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		String weak = "";
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			weak = "周日";
			break;
		case Calendar.MONDAY:
			weak = "周一";
			break;
		case Calendar.TUESDAY:
			weak = "周二";
			break;
		case Calendar.WEDNESDAY:
			weak = "周三";
			break;
		case Calendar.THURSDAY:
			weak = "周四";
			break;
		case Calendar.FRIDAY:
			weak = "周五";
			break;
		case Calendar.SATURDAY:
			weak = "周六";
			break;
		default:
			break;
		}

		StringBuilder st = new StringBuilder();

		st.append(month + 1 < 10 ? new StringBuilder("0")
				.append(String.valueOf(month + 1)).append(" 月").toString()
				: String.valueOf(month + 1) + " 月");

		st.append(date < 10 ? "0" + date + " 日" : String.valueOf(date) + " 日");
		st.append("  ").append(weak);
		return st;
	}

	
	/**
	 * desc: 获取当前分钟数
	 */
	public static int getNowMin(){
		Calendar cln = Calendar.getInstance();
		return cln.get(Calendar.MINUTE);
	}
	
	/**
	 * desc: 将时间格式 yyyy-MM-dd HH:mm 转换成秒级时间戳字符串
	 */
	public static String getTimeStamp(String date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		Date mDate = null;
		String result = null;
		try {
			mDate = simpleDateFormat.parse(date);
			// Keeps the first ten digits of the millisecond value. This equals the seconds only
			// while the millisecond value has thirteen digits. A parse failure returns null.
			result = String.valueOf(mDate.getTime()).substring(0,10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

}
