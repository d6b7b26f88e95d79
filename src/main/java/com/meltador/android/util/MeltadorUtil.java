/*
 * Static helpers for copying streams, checking ten-digit mobile numbers and turning a "yyyy-MM-dd"
 * date into the time elapsed up to now as text. Both date methods fall back to the current time
 * when the value does not parse, which gives zero years; getYearsDifference also counts months
 * using getTotalDaysInMonth.
 */
package com.meltador.android.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MeltadorUtil
{
	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy and is thrown on
	 * as a RuntimeException, so a partial copy is not taken for a full one. Neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
		try
		{
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			while (true)
			{
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
				{
					break;
				}
				os.write(bytes, 0, count);
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	public static boolean isMobileNumberValid(String mobileNumber)
	{
		boolean mobileNumberValid;
		// matches tests the whole string, so exactly ten ASCII digits pass; a leading +, spaces or
		// eleven digits fail, and a null argument throws NullPointerException.
		String regEx = "^[0-9]{10}$";
		mobileNumberValid = mobileNumber.matches(regEx);
		return mobileNumberValid;
	}




	public static String getYearsDifference(String value)
	{
		int years,months,monthsInYears,days;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = new Date();
		String yearsDifference = "";
		try{
			date1 = sdf.parse(value);
		}catch (Exception e) {}

		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();

		startDate.setTime(date1);

		int startYear = startDate.get(Calendar.YEAR);
		int endYear = endDate.get(Calendar.YEAR);
		int startMonth = startDate.get(Calendar.MONTH);
		int endMonth = endDate.get(Calendar.MONTH);
		int startDay = startDate.get(Calendar.DATE);
		int endDay = endDate.get(Calendar.DATE);

		years = endYear - startYear;
		// Months left in the start year plus months elapsed this year less one, reduced mod 12
		// below; e.g. start month index 2 on day 10 in a 31-day month, current month index 4 on
		// day 20: months = 10 + 3 = 13, days = 21 + 20 = 41, 41 / 31 = 1 adds one to make 14,
		// which becomes 2.
		months = (12 - startMonth) + (endMonth - 1);
		days =  (getTotalDaysInMonth(startYear, startMonth) - startDay) + endDay;

		if (days / getTotalDaysInMonth(startYear, startMonth) == 1)
		{
			months++;
			monthsInYears = days % getTotalDaysInMonth(startYear, startMonth);

		}
		else if (days / getTotalDaysInMonth(startYear, startMonth) == 2)
		{
			months++;
			monthsInYears = days % getTotalDaysInMonth(startYear, startMonth);

		}
		if(months >= 12)
		{
			months = months % 12;
		}
		// Years drop by one when this year's month and day of the start date have not been reached
		// yet.
		if (endDate.get(Calendar.MONTH) < startDate.get(Calendar.MONTH))
		{
			years--;
		}

		else if ((endDate.get(Calendar.MONTH) == startDate.get(Calendar.MONTH)) && (endDate.get(Calendar.DAY_OF_MONTH) < startDate.get(Calendar.DAY_OF_MONTH)))
		{
			years--;
		}

		yearsDifference = years + " Year(s) " +months+" Month(s)";
		return yearsDifference;
	}

	/**
	 * month is zero-based as from Calendar.MONTH, hence the +1; for February, a year divisible by
	 * 4 gives 29 unless it is divisible by 100 and not by 400, which gives 28.
	 */
	private static int getTotalDaysInMonth(int year, int month) {
		int daysInMonth = 30;
		switch( month + 1 ) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				daysInMonth = 31;
				break;
			case 2:
				if (year % 4 == 0)
				{
					if ((year % 100 == 0) && !(year % 400 == 0))
						daysInMonth = 28;
					else
						daysInMonth = 29;
				}
				break;
		}
		return daysInMonth;
	}



	/**
	 * Whole years from the date to now, one fewer when this year's month and day of the date are
	 * still ahead; a date in month index 6 read in month index 3 counts one less than the year
	 * difference.
	 */
	public static String getYearsDifferenceForAge(String value) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = new Date();
		try{
			date1 = sdf.parse(value);
		}catch (Exception e) {}

		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();

		startDate.setTime(date1);

		int endYear = endDate.get(Calendar.YEAR);
		int startYear = startDate.get(Calendar.YEAR);

		int residualYear = endYear - startYear;

		if (endDate.get(Calendar.MONTH) < startDate.get(Calendar.MONTH)) {

			residualYear = residualYear - 1;// decrement of year

		} else if ((endDate.get(Calendar.MONTH) == startDate.get(Calendar.MONTH)) && (endDate.get(Calendar.DAY_OF_MONTH) < startDate.get(Calendar.DAY_OF_MONTH))) {

			residualYear = residualYear - 1;// decrement of year

		}
		return residualYear+" Years" ;
	}





}
