/*
 * Turns epoch timestamps and second counts into display strings, with every function in a
 * companion object so callers use TimeUtil.formatTimestamp and the like without an instance. Each
 * duration formatter treats negative input as zero. It then splits the total into days, hours,
 * minutes and seconds with the same modulo chain. The formatters differ in rounding, in which
 * units they print and in whether a font tag wraps the text. formatTimestamp takes milliseconds,
 * while formatUnixTime takes seconds.
 */
package cn.fenvatec.app.base

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeUtil {

    companion object TimeFormatter {

        /**
         * Takes milliseconds and picks a shorter pattern the closer the date is to today. The same
         * calendar day prints only the time, the same year adds month and day, and any other date
         * adds the year. Zero or negative input returns an empty string.
         */
        fun formatTimestamp(timestamp: Long): String {
            if (timestamp <= 0) return ""
            val date = Date(timestamp)

            val today = Date()
            val calendar = Calendar.getInstance()
            calendar.time = date

            val todayCalendar = Calendar.getInstance()
            todayCalendar.time = today

            // Only the year and day-of-year numbers are compared, in the default time zone. So a
            // later date in the same year also gets the month-day form.
            val dateFormat = if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
                if (calendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)) {
                    SimpleDateFormat("HH:mm", Locale.getDefault())
                } else {
                    SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                }
            } else {
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            }

            dateFormat.timeZone = TimeZone.getDefault()
            return dateFormat.format(date)
        }

        /**
         * Any leftover seconds round the minute count up, e.g. 61 seconds gives "2分钟" and 3599
         * seconds gives "1小时0分钟".
         */
        fun formatDurationCn(seconds: Int): String {
            var total = seconds
            // Negative input is treated as zero, and zero returns the short "0分" text.
            if (total < 0) {
                total = 0
            }

            if (total == 0) {
                return "0分"
            }

            val s = total % 60
            // Rounds up before hours and days are split off, so a full hour carries into them.
            var minutes = total / 60 + if (s > 0) 1 else 0
            // Example: 90061 seconds leaves s = 1, so minutes = 1501 + 1 = 1502. That gives min 2,
            // then 25 hours, so hour 1 and day 1, and the result is "1天1小时2分钟".
            val min = minutes % 60
            minutes /= 60
            val hour = minutes % 24
            val day = minutes / 24
            minutes = min

            // The largest nonzero unit picks the format, but smaller units print even when zero,
            // e.g. 86400 seconds gives "1天0小时0分钟".
            if (day > 0) {
                return String.format(Locale.CHINESE, "%d天%d小时%d分钟", day, hour, minutes)
            }

            if (hour > 0) {
                return String.format(Locale.CHINESE, "%d小时%d分钟", hour, minutes)
            }

            if (minutes > 0) {
                return String.format(Locale.CHINESE, "%d分钟", minutes)
            }

            return "0分钟"
        }

        /**
         * Leftover seconds are dropped, not rounded up, and they show only when the total is under
         * a minute. So 59 gives "59秒", while 3661 gives "1小时1分".
         */
        fun formatDurationShortCn(seconds: Int): String {
            var total = seconds
            if (total < 0) {
                total = 0
            }

            if (total == 0) {
                return "0分"
            }

            val s = total % 60
            var minutes = total / 60
            val min = minutes % 60
            minutes /= 60
            val hour = minutes % 24
            val day = minutes / 24
            minutes = min

            if (day > 0) {
                return String.format(Locale.CHINESE, "%d天%d小时%d分", day, hour, minutes)
            }

            if (hour > 0) {
                return String.format(Locale.CHINESE, "%d小时%d分", hour, minutes)
            }

            if (minutes > 0) {
                return String.format(Locale.CHINESE, "%d分", minutes)
            }

            return if (s > 0) {
                String.format(Locale.CHINESE, "%d秒", s)
            } else "0分"
        }

        /**
         * Prints every unit down to seconds inside a colouring font tag, e.g. 3725 seconds gives
         * "1小时2分5秒" in the tag. Zero or negative input returns plain "0秒" without the tag.
         */
        fun formatDurationHtml(seconds: Int): String {
            var total = seconds
            if (total < 0) {
                total = 0
            }

            if (total == 0) {
                return "0秒"
            }

            val s = total % 60
            var minutes = total / 60
            val min = minutes % 60
            minutes /= 60
            val hour = minutes % 24
            val day = minutes / 24
            minutes = min

            if (day > 0) {
                return String.format(
                    Locale.CHINESE,
                    "<font color='#ff4000'>%d天%d小时%d分%d秒</font>",
                    day,
                    hour,
                    minutes,
                    s
                )
            }

            if (hour > 0) {
                return String.format(
                    Locale.CHINESE,
                    "<font color='#ff4000'>%d小时%d分%d秒</font>",
                    hour,
                    minutes,
                    s
                )
            }

            if (minutes > 0) {
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d分%d秒</font>", minutes, s)
            }

            return if (s > 0) {
                String.format(Locale.CHINESE, "<font color='#ff4000'>%d秒</font>", s)
            } else "0秒"
        }

        /**
         * Converts milliseconds to whole seconds and prints only the largest nonzero unit. For
         * example, 90,000,000 ms is 90000 s, which splits into 1 day 1 hour, so the result is
         * "1天".
         */
        fun formatSimpleDuration(millis: Long): String {
            var timeS = millis.toInt() / 1000
            if (timeS < 0) {
                timeS = 0
            }
            if (timeS == 0) {
                return "0秒"
            }
            val s = timeS % 60
            var minutes = timeS / 60
            val min = minutes % 60
            minutes /= 60
            val hour = minutes % 24
            val day = minutes / 24
            minutes = min
            if (day > 0) {
                return "${day}天"
            }
            if (hour > 0) {
                return "${hour}时"
            }
            if (minutes > 0) {
                return "${minutes}分"
            }
            return if (s > 0) {
                "${s}秒"
            } else "0秒"
        }

        /**
         * 时间格式化函数
         * 用于将Unix时间戳（秒）转换为人类可读的字符串时间格式
         *
         * @param timestamp Unix时间戳（以秒为单位），如果小于等于0则返回空字符串
         * @param pattern 时间格式化模式，如果为null或空字符串则使用"yyyy-MM-dd"
         * @return 格式化后的时间字符串
         */
        fun formatUnixTime(timestamp: Long, pattern: String?): String {
            // 检查时间戳有效性，如果无效则返回空字符串
            if (timestamp <= 0) {
                return ""
            }

            // 确定使用的时间格式，如果未提供则默认使用"yyyy-MM-dd"
            val usePattern = when {
                // isNullOrEmpty carries a Kotlin contract, so pattern is smart-cast to a non-null
                // String in the else branch.
                pattern.isNullOrEmpty() -> "yyyy-MM-dd"
                else -> pattern
            }

            // 使用指定格式创建日期格式化对象
            val simpleDateFormat = SimpleDateFormat(usePattern)
            // 将Unix时间戳转换为Date对象并格式化
            return simpleDateFormat.format(Date(timestamp * 1000))
        }
    }
	
}
