/*
 * Time helpers that work in epoch milliseconds: a day count between two Dates, parsing strings in
 * one fixed pattern, and checks of a timestamp against the current time.
 */
package com.cyderel.bullguardvpn.general.utilities

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.format.DateTimeFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtils {
    /**
     * Locale.US keeps English day and month names whatever the device language.
     */
    private val formatter = DateTimeFormat
        .forPattern("EEE, d MMM yyyy HH:mm:ss z")
        .withLocale(Locale.US)
        .withZoneUTC()

    fun daysBetween(endDate: Date, startDate: Date): Long {
        val diffInMillis: Long = endDate.time - startDate.time
        // convert truncates toward zero: 47 hours gives 1, and an end before the start gives a
        // negative count.
        return TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS)
    }

    fun parseToMillis(date: String): Long {
        // A string not matching the pattern throws IllegalArgumentException.
        val dateTime = DateTime.parse(date, formatter)
        return dateTime.millis
    }

    fun secondsUntil(timestamp: Long): Long {
        val now = DateTime.now(DateTimeZone.UTC)
        val target = DateTime(timestamp, DateTimeZone.UTC)

        // standardSeconds drops the fraction: 1,900 ms ahead gives 1, and anything under a second
        // gives 0, which is returned as is.
        val seconds = Duration(now, target).standardSeconds

        // A timestamp in the past yields 10 seconds.
        return if (seconds < 0) 10L else seconds
    }

    fun isBeforeNow(timestamp: Long): Boolean {
        val target = DateTime(timestamp, DateTimeZone.UTC)
        return target.isBeforeNow
    }
}
