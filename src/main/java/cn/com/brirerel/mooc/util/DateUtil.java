/*
 * Converts between date strings and epoch milliseconds in the default locale and time zone,
 * formats clock durations, and builds Chinese status and countdown text for courses, exams and
 * posts. Parsing falls back to the current time when a string is empty or does not match. The
 * three duration describers empty and refill the one static buffer, sort the gap into days, hours,
 * minutes or seconds by the same rounding rules, and return its text as a String.
 */
package cn.com.brirerel.mooc.util;

import android.text.TextUtils;

import cn.com.brirerel.mooc.exam_update.ExamTypeInfo;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

//@obj: SimpleDateFormat类中常用的时间格式
public class DateUtil {

	/**
	 * Shared scratch buffer; each describer empties it first, so its content belongs only to the
	 * call in progress.
	 */
	static StringBuffer buffer = new StringBuffer();

	// 根据课程开始和结束时间判断状态：-1 未开始，1 已结束，其余为 0
	public static int getCourseStatus(Course course) {
		int status = 0;
		long endStamp = parseDateTime(course.endTime);
		long startStamp = parseDateTime(course.startTime);
		long currentTime = System.currentTimeMillis();
		// Start 10:00 and end 12:00: at 09:00 the status is -1, at 13:00 it is 1, and at exactly
		// 12:00 it is still 0, since 1 needs currentTime > endStamp.
		if (currentTime < startStamp) {
			status = -1;
		} else if ((currentTime <= startStamp || currentTime >= endStamp)
				&& currentTime > endStamp) {
			status = 1;
		}
		return status;
	}

	public static long parseDate(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		// Stays the current time if parsing throws, so a bad string reads as now.
		long timestamp = System.currentTimeMillis();
		try {
			timestamp = sdf.parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	public static long parseDateTime(String str) {
		String timestampStr = String.valueOf(System.currentTimeMillis());
		return parseDateWithFormat(str, "yyyy-MM-dd HH:mm:ss");
	}

	public static long parseDateWithFormat(String str, String format) {
		// Null or empty input returns the current time without parsing.
		if (TextUtils.isEmpty(str)) {
		} else {

			SimpleDateFormat sdf = new SimpleDateFormat(format,
					Locale.getDefault());
			long timestamp = System.currentTimeMillis();
			try {
				timestamp = sdf.parse(str).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return timestamp;
		}
		return System.currentTimeMillis();
	}

	// 将 考试开始和结束时间转换为考试状态
	public static ExamTypeInfo buildExamStatus(KnowledgePoint kp) {
		ExamTypeInfo typeInfo = new ExamTypeInfo();
		long currentTime = System.currentTimeMillis();
		long startTime = kp.startTime;
		long endTime = kp.endTime;

		// Type 1 reports passed (type 4) whatever the times are; otherwise now is compared with
		// start and end: 0 before start, 1 between them, then 3 or 2 after end.
		if (kp.type == 1) {
			typeInfo.type = 4;
			typeInfo.name = "已通过 | "
					+ kp.score + "分";
		} else {
			// When now equals startTime or endTime exactly, no branch matches and typeInfo keeps
			// the type and name it was created with.
			if (currentTime < startTime) {
				typeInfo.type = 0;
				typeInfo.name = DateUtil.formatElapsed(startTime) + "后开始";
			} else if (currentTime > startTime && currentTime < endTime) {
				typeInfo.type = 1;
				typeInfo.name = DateUtil.formatElapsed(endTime) + "后结束";
			} else if (currentTime > endTime) {
				// Passing takes the exam's own pass mark (exam_pass_score).
				if (kp.score > 0 && kp.score >= kp.getPassScore()) {
					// A score of 0 never passes, even when the pass mark is 0.
					typeInfo.type = 3;
					typeInfo.name = "已通过 | "
							+ kp.score + "分";
				} else {
					typeInfo.type = 2;
					typeInfo.name = "未通过 | 已过期";
				}
			}

		}

		return typeInfo;
	}

	public static String formatDateTime(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		// The long is boxed and passed to DateFormat.format(Object), which reads a Number as epoch
		// milliseconds.
		return sdf.format(date);
	}

	public static String formatSlashDate(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",
				Locale.getDefault());
		return sdf.format(date);
	}

	public static String formatDate(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		return sdf.format(date);
	}

	public static String formatMonth(long date) {
		// 0 means an open end and prints 至今.
		if (date == 0) {
			return "至今";
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM",
				Locale.getDefault());
		return sdf.format(date);
	}

	public static String formatDay(long date) {
		return formatWithPattern(date, "yyyy-MM-dd");
	}

	/**
	 * date may be a Date or a Number of milliseconds; DateFormat throws IllegalArgumentException
	 * for other types.
	 */
	public static String formatWithPattern(Object date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		return sdf.format(date);
	}

	public static String formatElapsed(long time) {
		buffer.delete(0, buffer.length());
		// Absolute difference, so past and future times give the same text.
		long minusValue = Math.abs(System.currentTimeMillis() - time);

		// Seconds use integer division and truncate; the other units divide by a float last and
		// round up. For 90,000 ms: second 90, min ceil(1.5)=2, hour 1, day 1, which falls through
		// to the minute branch and gives 2分钟.
		long second = (long) Math.ceil(minusValue / 1000);
		long min = (long) Math.ceil(minusValue / 60 / 1000f);
		long hour = (long) Math.ceil(minusValue / 60 / 60 / 1000f);
		long day = (long) Math.ceil(minusValue / 24 / 60 / 60 / 1000f);

		// day is rounded up, so 36 hours gives day 2 and prints 2天; day 1 means about 24 hours or
		// less and moves on to hours.
		if (day - 1 > 0 && day - 1 < 30) {
			buffer.append(day + "天");
		} else if (day - 1 >= 30) {
			// (day - 1) / 30 is integer division: day 75 gives 74 / 30 = 2, so 2个月.
			buffer.append(Math.round((day - 1) / 30) + "个月");
		} else if (hour - 1 > 0) {
			// At 24 hours, hour is 24 while day is still 1, so this prints 1天 rather than 24小时.
			if (hour >= 24) {
				buffer.append("1天");
			} else {
				buffer.append(hour + "小时");
			}
		} else if (min - 1 > 0) {
			if (min == 60) {
				buffer.append("1小时");
			} else {
				buffer.append(min + "分钟");
			}
		} else if (second - 1 > 0) {
			// At 60 s min is still 1, so the seconds branch prints 1分钟; below 2 s nothing is
			// appended and the result is empty.
			if (second == 60) {
				buffer.append("1分钟");
			} else {
				buffer.append(second + "秒");
			}
		}
		return buffer.toString();
	}

	public static String describeRemaining(long endTime, long now) {
		try {
			buffer.delete(0, buffer.length());
			long minusValue = endTime - now;
			// A gap of zero or less reads 已过期; otherwise 剩余 is followed by the same buckets as
			// formatElapsed.
			if (minusValue <= 0) {
				buffer.append("已过期");
			} else {
				buffer.append("剩余");

				minusValue = Math.abs(minusValue);

				long second = (long) Math.ceil(minusValue / 1000);
				long min = (long) Math.ceil(minusValue / 60 / 1000f);
				long hour = (long) Math.ceil(minusValue / 60 / 60 / 1000f);
				long day = (long) Math.ceil(minusValue / 24 / 60 / 60 / 1000f);

				if (day - 1 > 0 && day - 1 < 30) {
					buffer.append(day + "天");
				} else if (day - 1 >= 30) {
					buffer.append(Math.round((day - 1) / 30) + "个月");
				} else if (hour - 1 > 0) {
					if (hour >= 24) {
						buffer.append("1天");
					} else {
						buffer.append(hour + "小时");
					}
				} else if (min - 1 > 0) {
					if (min == 60) {
						buffer.append("1小时");
					} else {
						buffer.append(min + "分钟");
					}
				} else if (second - 1 > 0) {
					if (second == 60) {
						buffer.append("1分钟");
					} else {
						buffer.append(second + "秒");
					}
				} else {
					// With under 2 seconds left the result is just 剩余.
					buffer.append("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	public static String describeTimeUntilStart(long startTime, long now) {
		try {
			buffer.delete(0, buffer.length());
			long minusValue = startTime - now;
			minusValue = Math.abs(minusValue);

			long second = (long) Math.ceil(minusValue / 1000);
			long min = (long) Math.ceil(minusValue / 60 / 1000f);
			long hour = (long) Math.ceil(minusValue / 60 / 60 / 1000f);
			long day = (long) Math.ceil(minusValue / 24 / 60 / 60 / 1000f);

			if (day - 1 > 0 && day - 1 < 30) {
				buffer.append(day + "天");
			} else if (day - 1 >= 30) {
				buffer.append(Math.round((day - 1) / 30) + "个月");
			} else if (hour - 1 > 0) {
				if (hour >= 24) {
					buffer.append("1天");
				} else {
					buffer.append(hour + "小时");
				}
			} else if (min - 1 > 0) {
				if (min == 60) {
					buffer.append("1小时");
				} else {
					buffer.append(min + "分钟");
				}
			} else if (second - 1 > 0) {
				if (second == 60) {
					buffer.append("1分钟");
				} else {
					buffer.append(second + "秒");
				}
			}
			// The suffix is added only while the start is still ahead, so a past start yields the
			// bare duration.
			if (startTime - now > 0) {
				buffer.append("后开始");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	// 获取当前时间和结束时间的差值
	public static String formatCountdown(String curTime, String endTime) {
		if (TextUtils.isEmpty(curTime) || TextUtils.isEmpty(endTime)) {
			return "";
		}

		String timeInfo = "";

		// curTime is treated as the start: once now passes it, the text counts down to endTime,
		// otherwise to curTime itself. A start one hour ahead gives 1小时后开始.
		long endStamp = DateUtil.parseDateTime(endTime);
		long curStamp = DateUtil.parseDateTime(curTime);

		// 判断当前时间是否开始
		if (System.currentTimeMillis() > curStamp) {
			try {
				timeInfo = DateUtil.describeRemaining(endStamp,
						System.currentTimeMillis());
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				timeInfo = DateUtil.describeTimeUntilStart(curStamp,
						System.currentTimeMillis());
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
		}

		return timeInfo;
	}

	/**
	 * 作用：   根据当前时间，算出发表课程讨论的时间相对于当前时间的相对经过时间
	 */
	public static String timeAgo(String publishtime) {
		try {
			// publishtime is epoch milliseconds as text; a non-numeric value falls through to 刚刚.
			long lastTime = Long.parseLong(publishtime);
			long currentTime = System.currentTimeMillis();

			long day = (long) Math
					.ceil((currentTime - lastTime) / 24 / 60 / 60 / 1000f);

			long hours = (long) Math.ceil((currentTime - lastTime) / 60 / 60
					/ 1000f);

			// Rounded up: 30 hours gives day 2 and 2天前, 90 minutes gives hours 2 and 2小时前; one
			// hour or less, or a future time, gives 刚刚.
			if (day - 1 > 0) {
				return day + "天前";
			}
			if (hours - 1 > 0) {
				return hours + "小时前";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return "刚刚";
	}

	/**
	 * 作用：   将毫秒数的时间格式转换成：HH:MM:SS
	 */
	public static String formatDuration(long positionInMillis) {

		// Milliseconds truncate to whole seconds and hours do not wrap at 24: 3,725,000 ms is 3725
		// s, which gives 01:02:05.
		long positionInSecond = positionInMillis / 1000;
		StringBuilder sb = new StringBuilder();
		String hour, min, second;

		hour = positionInSecond / 3600 > 9 ? "" + positionInSecond / 3600
				: "0" + positionInSecond / 3600;

		min = positionInSecond % 3600 / 60 > 9 ? ""
				+ positionInSecond % 3600 / 60 : "0"
				+ positionInSecond % 3600 / 60;

		second = positionInSecond % 3600 % 60 > 9 ? ""
				+ positionInSecond % 3600 % 60 : "0"
				+ positionInSecond % 3600 % 60;

		return sb.append(hour).append(":").append(min).append(":")
				.append(second).toString();
	}

	/**
	 * 作用：   将秒数转换成 HH:MM:SS，不足一小时时为 MM:SS
	 */
	public static String formatClockShort(long secondmills) {
		String hour, min, second;

		// The argument is in seconds: 125 gives 02:05, 3725 gives 01:02:05.
		hour = secondmills / 3600 > 9 ? "" + secondmills / 3600 : "0"
				+ secondmills / 3600;

		min = secondmills % 3600 / 60 > 9 ? "" + secondmills % 3600 / 60 : "0"
				+ secondmills % 3600 / 60;

		second = secondmills % 3600 % 60 > 9 ? ""
				+ secondmills % 3600 % 60 : "0"
				+ secondmills % 3600 % 60;
        if (secondmills / 3600 == 0) {
            return min + ":" + second;
        }

		return hour + ":" + min + ":" + second;
	}

    public static String formatDurationCn(long secondmills) {
        String hour, min, second;

        hour = secondmills / 3600 > 9 ? "" + secondmills / 3600 : "0"
                + secondmills / 3600;

        min = secondmills % 3600 / 60 > 9 ? "" + secondmills % 3600 / 60
                : "0" + secondmills % 3600 / 60;

        second = secondmills % 3600 % 60 > 9 ? "" + secondmills % 3600 % 60
                : "0" + secondmills % 3600 % 60;

        // Same split as formatClockShort: 125 gives 02分05秒, 3725 gives 01时02分05秒.
        if (secondmills / 3600 == 0) {
            return min + "分" + second + "秒";
        }
        return hour + "时" + min + "分" + second + "秒";
    }

}
