/*
 * Wraps a native routine that picks a random date and time from a start date and ranges, then
 * copies its fields into a Calendar. The shared INSTANCE can be swapped through setInstance.
 */
package com.fenterio.commerce.csdkutility;

import java.util.Calendar;

public class RandomGenerator {
    public static RandomGenerator INSTANCE = new RandomGenerator();
    static { System.loadLibrary("csdk"); }

    private RandomGenerator(){}

    public void setInstance(RandomGenerator randomGeneratorObject) {
        // Null resets INSTANCE to a fresh default object instead of clearing it.
        if (randomGeneratorObject != null)
            INSTANCE = randomGeneratorObject;
        else
            INSTANCE = new RandomGenerator();
    }

    public Calendar generateRandomTimestampByDate(String startDate, int range, int startHour, int hourRange, int startMinute) {
        return convertDate(generateRandomTimestampByDate_(startDate, range, startHour, hourRange, startMinute));
    }

    private Calendar convertDate(ECLSimpleDate simpleDate) {
        if(simpleDate == null) return null;
        // Starts from the current time, so seconds and milliseconds keep the clock's values, and
        // only year through minute are overwritten.
        Calendar tmpDate = Calendar.getInstance();
        tmpDate.set(Calendar.YEAR, simpleDate.year);
        tmpDate.set(Calendar.MONTH, simpleDate.month);
        tmpDate.set(Calendar.DAY_OF_MONTH, simpleDate.dayOfMonth);
        tmpDate.set(Calendar.HOUR_OF_DAY, simpleDate.hourOfDay);
        tmpDate.set(Calendar.MINUTE, simpleDate.minute);

        return tmpDate;
    }

    private native ECLSimpleDate generateRandomTimestampByDate_(String startDate, int range, int startHour, int hourRange, int startMinute);
}
