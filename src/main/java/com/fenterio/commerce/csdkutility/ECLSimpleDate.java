package com.fenterio.commerce.csdkutility;

/**
 * A date and time down to the minute, as the native library builds it. The month is zero-based
 * (0 is January), like C's tm_mon and Calendar.MONTH.
 */
public class ECLSimpleDate {
    public int year;
    public int month;
    public int dayOfMonth;
    public int hourOfDay;
    public int minute;

    public ECLSimpleDate(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }
}
