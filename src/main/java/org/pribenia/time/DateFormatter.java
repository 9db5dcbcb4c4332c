/*
 * Turns a timestamp string in the US "EEE MMM dd HH:mm:ss ZZZZ yyyy" format into a relative
 * Chinese label: just now, minutes ago, today with the time, or a full date. The string is kept
 * from construction and parsed again on each formatRelative call, which also stores the parsed
 * Date. Input that doesn't parse comes back unchanged.
 */
package org.pribenia.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化类,本地化日期格式化工具类.
 */
public final class DateFormatter {
	// 输入进来的日期字符串
	private String dateString;
	// 解析之后的日期
	private Date parsedDate;

	public DateFormatter(String timeStr){
		dateString = timeStr;
	}
	/**
	 * <p>格式化方法会根据构造时传入的日期字符串创建Date对象,如果格式不合法就原样返回</p>
	 * <p>如果时间在1分钟以内，则显示为"刚刚"</p>
	 * <p>如果时间在1个小时以内，显示为"x分钟前"</p>
	 * <p>其他大于1小时的时间,如果是今天就显示为"今天  HH:mm",否则显示完整日期</p>
	 * 
	 * @return 本地化日期字符串
	 */
	public final String formatRelative() {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZ yyyy",Locale.US);
		try {
			parsedDate = sdf.parse(dateString);

			String date;
			Date currentDate = new Date();
			// These are elapsed seconds. A future time gives a negative offset and lands in the
			// first branch. Example: offset 150 gives 150 / 60 = 2, so "2分钟前".
			int offset = (int) ((currentDate.getTime() - parsedDate.getTime()) / 1000);

			// 时间段分为三个区间,1分钟内,1小时范围内,大于等于1小时
			if (offset < 60) {
				// 60s内
				date = "刚刚";
			} else if (offset < 3600) {
				// 1分钟与1小时之间
				date = String.valueOf(offset / 60) + "分钟前";
			} else {
				// 大于1小时
				// 获取当前的日期
				sdf.applyPattern("yyyyMMdd");
				// Formatting both dates as yyyyMMdd turns each calendar day into one integer, so
				// checking for the same day is a single comparison.
				int currentDay = Integer.valueOf(sdf.format(currentDate));
				// 获取传入时间的日期
				int parsedDay = Integer.valueOf(sdf.format(parsedDate));

				// 显示今天的时间点
				if (currentDay == parsedDay) {
					sdf.applyPattern("HH:mm");
					date = "今天" + "  " + sdf.format(parsedDate);
				} else {
					// Other days get a new formatter with Chinese names for the weekday and month,
					// and the year at the end.
					sdf = new SimpleDateFormat("EEE MMMdd号 HH:mm yyyy",
							Locale.PRC);
					date = sdf.format(parsedDate);
				}
			}
			return date;
		} catch (ParseException e) {
			return dateString;
		}
	}
}
