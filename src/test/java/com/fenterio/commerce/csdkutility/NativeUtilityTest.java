/*
 * Tests the random timestamp generator and the shared single-task scheduler. The scheduler is one
 * singleton for all tests, so each test uses its own id and removes it at the end. Scheduler
 * outcomes are recorded as strings through a listener and then compared in order.
 */
package com.fenterio.commerce.csdkutility;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

class NativeUtilityTest {
    private static final SingleTaskSchedulerManager SCHEDULER = SingleTaskSchedulerManager.INSTANCE;

    @Test
    void randomTimestampLiesInTheWindowAcrossTheYearEnd() {
        // The timestamp is random, so the window is checked over 50 draws.
        for (int i = 0; i < 50; i++) {
            Calendar c = RandomGenerator.INSTANCE.generateRandomTimestampByDate("2023-12-30", 5, 9, 3, 30);
            // Calendar months count from zero, hence the +1.
            LocalDate day = LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            // From 2023-12-30, offsets 0 to 4 reach 2024-01-03, so the window crosses the year
            // end.
            long offset = ChronoUnit.DAYS.between(LocalDate.of(2023, 12, 30), day);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            assertTrue(offset >= 0 && offset < 5 && hour >= 9 && hour < 12, c.getTime().toString());
            // Together with the hour check, this means no time before 09:30 and none from 12:00
            // on.
            assertTrue(hour > 9 || c.get(Calendar.MINUTE) >= 30, c.getTime().toString());
        }
        // A date in day/month/year form gives null.
        assertNull(RandomGenerator.INSTANCE.generateRandomTimestampByDate("30/12/2023", 5, 9, 3, 30));
    }

    @Test
    void scheduledTaskWaitsThenSucceeds() throws InterruptedException {
        // Callbacks arrive on the scheduler's thread while this thread reads the list.
        List<String> events = new CopyOnWriteArrayList<>();
        assertTrue(SCHEDULER.initializeScheduler("run", recorder(events)));
        assertTrue(SCHEDULER.scheduleTask("run", 500));
        // A second schedule while one is pending is refused, and its failure is reported before
        // the call returns, as the next assertion shows.
        assertFalse(SCHEDULER.scheduleTask("run", 500));
        assertEquals(List.of("failed"), events);
        // This polls for up to 150 × 20 ms = 3 s until all three events have arrived.
        for (int i = 0; i < 150 && events.size() < 3; i++) Thread.sleep(20);
        assertEquals(List.of("failed", "waited", "succeeded"), events);
        assertTrue(SCHEDULER.removeScheduler("run"));
    }

    @Test
    void canceledTaskNeverSucceedsAndUnknownOrDuplicateIdsFail() throws InterruptedException {
        List<String> events = new CopyOnWriteArrayList<>();
        assertTrue(SCHEDULER.initializeScheduler("cancel", recorder(events)));
        // A second initialize with an id already in use is refused.
        assertFalse(SCHEDULER.initializeScheduler("cancel", recorder(events)));
        assertTrue(SCHEDULER.scheduleTask("cancel", 500));
        assertTrue(SCHEDULER.cancelTask("cancel"));
        // The test sleeps 200 ms past the 500 ms delay to show that the canceled task never waits
        // out or succeeds.
        Thread.sleep(700);
        assertEquals(List.of("canceled"), events);
        // With nothing pending, cancel returns false.
        assertFalse(SCHEDULER.cancelTask("cancel"));
        assertTrue(SCHEDULER.removeScheduler("cancel"));
        // Once removed, the id is unknown to schedule, cancel and remove.
        assertFalse(SCHEDULER.scheduleTask("cancel", 10));
        assertFalse(SCHEDULER.cancelTask("cancel"));
        assertFalse(SCHEDULER.removeScheduler("cancel"));
    }

    private static SchedulerListener recorder(List<String> events) {
        return new SchedulerListener() {
            public void onScheduleSucceeded() { events.add("succeeded"); }
            public void onScheduleFailed() { events.add("failed"); }
            public void onWaitFinished() { events.add("waited"); }
            public void onCanceled() { events.add("canceled"); }
        };
    }
}
