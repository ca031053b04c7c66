/*
 * Checks SimpleGaulishCalendar's conversion between one count of seconds and its fields, names and
 * flags, plus its setters. The date and month setters take one-based values while the getters
 * return zero-based ones.
 */
package net.elvolin.world.defaults.environment.calendar;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SimpleGaulishCalendarTest {
    @Test
    void oneCountOfSecondsGivesEveryField() {
        // 3 years, 4 months, 2 weeks, 5 days and 7:08:09; the date 19 is week 2 times 7 plus day
        // 5.
        SimpleGaulishCalendar cal = new SimpleGaulishCalendar(29030400L * 3 + 2419200L * 4 + 604800 * 2 + 86400 * 5 + 3600 * 7 + 60 * 8 + 9);
        assertArrayEquals(new int[] { 3, 4, 2, 5, 19, 7, 8, 9 }, new int[] { cal.getYear(), cal.getMonth(), cal.getWeek(), cal.getDay(), cal.getDate(), cal.getHours(), cal.getMinutes(), cal.getSeconds() });
        assertEquals("Ogronnios Mid-Anagantion Waning Gibbous", cal.getMonthName() + " " + cal.getSeasonDetailName() + " " + cal.getLunarPhaseName());
        assertTrue(cal.isTodayFallEquinox() && !cal.isTodaySummerSolstice());
        // 8 minutes plus 75 seconds read back as 9:15.
        cal.setSeconds(75);
        assertEquals(9 * 60 + 15, cal.getMinutes() * 60 + cal.getSeconds(), "seconds past 59 carry into the minutes");
    }

    @Test
    void oneBasedDateAndMonthLunarPhaseSeasonAndDaytime() {
        SimpleGaulishCalendar cal = new SimpleGaulishCalendar(0);
        // Setting date 15 and month 2 reads back as 14 and 1.
        cal.setDate(15);
        cal.setMonth(2);
        assertEquals(14, cal.getDate());
        assertEquals(1, cal.getMonth());
        assertEquals(0.5, cal.getLunarPhase());
        assertEquals("Full Moon", cal.getLunarPhaseName());
        assertTrue(cal.isTodaySummerSolstice());
        assertEquals(0.5, cal.getSeasonProgress());
        // setTime replaces the whole moment, here with day 7 counted from zero.
        cal.setTime(7 * 86400);
        assertEquals("First Quarter", cal.getLunarPhaseName());

        cal.setHours(6);
        assertTrue(cal.isDaytime(), "sunrise is day");
        cal.setHours(18);
        assertFalse(cal.isDaytime(), "sunset is night");
        assertEquals(0.5, cal.getSolarPosition());
    }
}
