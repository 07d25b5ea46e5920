package com.tordanor.android.core.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.ProgrammeType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates and times as the screens show them, in the subscriber's time zone ({@link UtilsCore#setAppUserTimezone}).
 */
public class DateFormatUtils {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private static final long EPG_PERIOD = 2 * HOUR;

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        simpleDateFormat.setTimeZone(UtilsCore.getAppUserTimeZone());
        return simpleDateFormat;
    }

    private static String timePattern(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
    }

    private static Calendar calendar(long timeMillis) {
        Calendar calendar = Calendar.getInstance(UtilsCore.getAppUserTimeZone());
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Date getCurrentTime() {
        return new Date(getCurrentTimeMillis());
    }

    public static Date addLong(Date date, long millis) {
        return new Date(date.getTime() + millis);
    }

    /**
     * The midnight that starts the day of the time.
     */
    public static Date getDatePartAsDate(long timeMillis) {
        Calendar calendar = calendar(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date roundToHourAsDate(long timeMillis) {
        Calendar calendar = calendar(timeMillis);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The start of the hour of the time, plus the given number of hours.
     */
    public static Date roundToNextHourAsDate(long timeMillis, int plusHours) {
        return new Date(roundToHourAsDate(timeMillis).getTime() + plusHours * HOUR);
    }

    /**
     * The EPG time block holding the time: two hours from the start of its hour.
     */
    public static Pair<Long, Long> getPeriod(long timeMillis) {
        long start = roundToHourAsDate(timeMillis).getTime();
        return new Pair<>(start, start + EPG_PERIOD);
    }

    public static String getDay(Date date) {
        return format("dd").format(date);
    }

    public static String getDayOfWeekString(Date date) {
        return format("EEE").format(date);
    }

    public static String getExpirationDateFormat(@Nullable Date date) {
        return date != null ? format("dd.MM.yyyy").format(date) : "";
    }

    public static String getExpirationDateFormat(long timeMillis) {
        return timeMillis >= 0 ? getExpirationDateFormat(new Date(timeMillis)) : "";
    }

    public static String formCurrProgrammeDateString(Context context, Date date) {
        return format(timePattern(context)).format(date);
    }

    public static String formEpgDateString(Context context, Date date) {
        return format("EEE, dd MMM").format(date);
    }

    public static String formProgrammeFullDateFormat(Context context, Date date) {
        return format("dd.MM.yyyy " + timePattern(context)).format(date);
    }

    public static String formProgrammeTimeString(Context context, @Nullable ProgrammeType programme) {
        if (programme == null) {
            return "";
        }
        SimpleDateFormat timeFormat = format(timePattern(context));
        return timeFormat.format(new Date(programme.getStartTime())) + " - " + timeFormat.format(new Date(programme.getStopTime()));
    }

    /**
     * A duration or position of a video: h:mm:ss, or mm:ss under an hour.
     */
    public static String formProgrammeTimeString(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formProgrammeTimeString(long currentMillis, long lengthMillis) {
        return formProgrammeTimeString(currentMillis) + " / " + formProgrammeTimeString(lengthMillis);
    }

    /**
     * How far behind live the rewound channel plays.
     */
    public static String formRewindOffsetTimeString(long offsetMillis) {
        return "-" + formProgrammeTimeString(offsetMillis);
    }

    public static String formSpeedTimeString(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }

    public static String formCatchUpTimeString(Context context, CatchupHelper catchupHelper) {
        return formProgrammeTimeString(context, catchupHelper);
    }

    private static String formLibraryTimeString(Context context, long startSeconds, long stopSeconds) {
        SimpleDateFormat timeFormat = format(timePattern(context));
        return timeFormat.format(new Date(TimeUnit.SECONDS.toMillis(startSeconds))) + " - "
                + timeFormat.format(new Date(TimeUnit.SECONDS.toMillis(stopSeconds)));
    }

    public static String formLibraryTimeString(Context context, LibraryRecord record) {
        return formLibraryTimeString(context, record.getStart(), record.getStop());
    }

    public static String formLibraryDateString(Context context, LibraryRecord record) {
        return format("dd.MM.yyyy").format(new Date(TimeUnit.SECONDS.toMillis(record.getAddedTime())));
    }

    public static String formLibraryTimeStringWithStartDate(Context context, LibraryRecord record) {
        return format("dd.MM.yyyy").format(new Date(TimeUnit.SECONDS.toMillis(record.getStart()))) + " "
                + formLibraryTimeString(context, record);
    }

    public static String formLibraryTimeStringWithAddedDate(Context context, LibraryRecord record) {
        return formLibraryDateString(context, record) + " " + formLibraryTimeString(context, record);
    }

    public static String formMainPaigeLibraryTimeString(Context context, LibraryRecord record) {
        return format("EEE dd.MM").format(new Date(TimeUnit.SECONDS.toMillis(record.getStart()))) + " "
                + formLibraryTimeString(context, record);
    }
}
