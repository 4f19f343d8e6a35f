/*
 * Turns dates into weekday and month names in several languages, and computes the current time at
 * a given UTC offset. Weekday lookups map Calendar.DAY_OF_WEEK, which is 1 for Sunday through 7
 * for Saturday, to indexes 0 to 6 of Sunday-first name arrays. Month lookups ask the JDK for the
 * localized long month name. The date methods share one static Calendar and set its time just
 * before reading a field, so each result depends on that setTime call.
 */
package com.galronor.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	/**
	 * Shared by the date methods; each one must call setTime before reading a field.
	 */
	static Calendar ca = Calendar.getInstance();
	static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Each array holds seven names, starting with Sunday, to match DAY_OF_WEEK minus one.
	 */
	public static String[] weeken={"SUN","MON","TUE","WED","THU","FRI","SAT"};
	public static String[] weekzh={"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
	public static String[] weekfr={"Dimanche", "Lundi", "Mardi","Mercredi","Jeudi","Vendredi","Samedi"};
	public static String[] weekal={"في يوم الأحد", "يوم الإثنين", "يوم الثلاثاء","يوم الأربعاء","يوم الخميس","يوم الجمعة","يوم السّبت"};
	public static String[] weekru={"На воскресенье", "Понедельник", "Вторник","Среда","Четверг","Пятница","Суббота"};
	public static String[] weeksp={"El domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"};
	public static String[] weekge={"Am Sonntag", "Montag", "Dienstag", "Mittwoch","Donnerstag","Freitag","Samstag"};
	public static String[] weekla={"svētdiena", "pirmdiena", "otrdiena", "trešdiena","ceturtdiena","piektdiena","Sestdiena"};
	public static String[] weekpo={"Wniedzielę", "Poniedziałek", "Wtorek", "Środa","Czwartek","Piątek","Sobota"};

	public static int getWeekOfDate(Date dt) {
		ca.setTime(dt);
		// Read in the default time zone, so a date near midnight can fall on a different day
		// elsewhere.
		return ca.get(Calendar.DAY_OF_WEEK);
	}
	public static int getMonthOfDate(Date dt) {
		ca.setTime(dt);
		// Zero-based: January gives 0.
		return ca.get(Calendar.MONTH);
	}

	public static String getMonthOfDatePO(Date dt) {
		Locale loc = new Locale("pl", "PL");
		// The return value is discarded; the call only sets the shared calendar to dt, so
		// getDisplayName below reads dt's month.
		getMonthOfDate(dt);
		return ca.getDisplayName(Calendar.MONTH,
				Calendar.LONG, loc);
	}

	public static String getMonthOfDateSP(Date dt) {
		Locale loc = new Locale("es", "ES");
		getMonthOfDate(dt);
		return ca.getDisplayName(Calendar.MONTH,
				Calendar.LONG, loc);
	}

	public static String getMonthOfDateFR(Date dt) {
		Locale loc = Locale.FRANCE;
		getMonthOfDate(dt);
		return ca.getDisplayName(Calendar.MONTH,
				Calendar.LONG, loc);
	}

	public static String getMonthOfDateRU(Date dt) {
		Locale loc = new Locale("ru", "RU");
		getMonthOfDate(dt);
		return ca.getDisplayName(Calendar.MONTH,
				Calendar.LONG, loc);
	}

	public static String getMonthOfDateEN(Date dt) {
		getMonthOfDate(dt);
		return ca.getDisplayName(Calendar.MONTH,
				Calendar.LONG, Locale.ENGLISH);
	}

	public static String getMonthOfDateGE(Date dt) {
		Locale loc = Locale.GERMANY;
		getMonthOfDate(dt);
		return ca.getDisplayName(Calendar.MONTH,
				Calendar.LONG, loc);
	}

	public static String getWeekOfDatePO(Date date) {
		// Example: a Wednesday gives DAY_OF_WEEK 4, which is index 3, "Środa".
		return weekpo[getWeekOfDate(date) - 1];
	}

	public static String getWeekOfDateSP(Date date) {
		return weeksp[getWeekOfDate(date) - 1];
	}

	public static String getWeekOfDateRU(Date date) {
		return weekru[getWeekOfDate(date) - 1];
	}

	public static String getWeekOfDateLA(Date date) {
		return weekla[getWeekOfDate(date) - 1];
	}

	public static String getWeekOfDateGE(Date date) {
		return weekge[getWeekOfDate(date) - 1];
	}

	public static String getWeekOfDateAL(Date date) {
		return weekal[getWeekOfDate(date) - 1];
	}

	public static String getWeekOfDateFR(Date date) {
		return weekfr[getWeekOfDate(date) - 1];
	}

	public static String getWeekOfDateEN(Date date) {
		return weeken[getWeekOfDate(date) - 1];
	}

	public static String getWeekOfDateZH(Date dt) {
		ca.setTime(dt);
		return weekzh[ca.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getDateOfMD(Date date) {
		// Gives a two-digit day of the month, such as "05", in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		return sdf.format(date);
	}

	/**
	 * Expects a string such as "+08:00" or "-05:30", with a sign as its first character.
	 */
	public static Date getTimeByZone(String timezone) {
		Calendar calendar = Calendar.getInstance();
		int currentzone = TimeZone.getDefault().getRawOffset();
		String sign = "";
		// The sign is kept only when there is no '+', so positive offsets get an empty sign.
		if (timezone.indexOf("+") == -1) {
			sign = timezone.substring(0, 1);
		}

		// substring(1) drops the leading sign before splitting hours from minutes.
		String[] hourMinute = timezone.substring(1).split(":");
		// Example: "-05:30" gives (5*60+30)*60*1000 = 19800000, and with "-" put in front it
		// parses to -19800000.
		int offset = Integer.parseInt(sign
				+ (Integer.parseInt(hourMinute[0]) * 60 + Integer.parseInt(hourMinute[1]))
				* 60 * 1000);
		Date date = new Date();
		// Shifts now by the target offset minus the device's raw offset, without daylight saving.
		// Example: for a device at UTC+1 and a target of +08:00, 7 hours are added.
		long t = date.getTime() + offset - currentzone;
		calendar.setTimeInMillis(t);
		return calendar.getTime();
	}
}
