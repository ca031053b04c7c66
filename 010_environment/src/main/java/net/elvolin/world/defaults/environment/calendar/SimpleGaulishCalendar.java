/*
 * Keeps game time as one count of seconds with fixed units: 60-second minutes, 60-minute hours,
 * 24-hour days, 7-day weeks, 4-week months, 12-month years and 3-month seasons. setTime splits the
 * total into the cached timeParts array, and each setter shown rebuilds a new total and passes it
 * back through setTime, so the parts follow every change made through them. Lunar phase, solar
 * position, solstice checks and season progress are all derived from those parts or the total.
 */
package net.elvolin.world.defaults.environment.calendar;

import net.elvolin.world.environment.calendar.BaseCalendar;

public class SimpleGaulishCalendar extends BaseCalendar {
	private static final String[] LUNAR_PHASE_NAMES = new String[] {
		"New Moon",
		"Waxing Crescent",
		"First Quarter",
		"Waxing Gibbous",
		"Full Moon",
		"Waning Gibbous",
		"Third Quarter",
		"Waning Crescent"
	};
	
	private static final String[] SEASON_NAMES = new String[] {
		"Samon",
		"Anagantion",
		"Giamon",
		"Elembivon"
	};
	
	private static final String[] MONTH_NAMES = new String[] {
		"Samonios",
		"Dumanios",
		"Riuros",
		"Anagantios",
		"Ogronnios",
		"Cutios",
		"Giamonios",
		"Simivisonna",
		"Equos",
		"Elembivos",
		"Aedrinios",
		"Cantlos"
	};
	
	private static final String[] SHORT_MONTH_NAMES = new String[] {
		"Sam.",
		"Dum.",
		"Riu.",
		"Ana.",
		"Ogr.",
		"Cut.",
		"Gia.",
		"Sim.",
		"Equ.",
		"Ele.",
		"Aed.",
		"Can."
	};
	
	public static final int MONTH_SAMONIOS = 0;
	public static final int MONTH_DUMANIOS = 1;
	public static final int MONTH_RIUROS = 2;
	public static final int MONTH_ANAGANTIOS = 3;
	public static final int MONTH_OGRONNIOS = 4;
	public static final int MONTH_CUTIOS = 5;
	public static final int MONTH_GIAMONIOS = 6;
	public static final int MONTH_SIMIVISONNA = 7;
	public static final int MONTH_EQUOS = 8;
	public static final int MONTH_ELEMBIVOS = 9;
	public static final int MONTH_AEDRINIOS = 10;
	public static final int MONTH_CANTLOS = 11;
	
	// seconds, minutes, hours, day, week, month, year
	private int[] timeParts;
	
	public SimpleGaulishCalendar() {
		super();
	}
	
	public SimpleGaulishCalendar(long time) {
		super(time);
	}
	
	@Override
	public void setTime(long time) {
		super.setTime(time);
		
		// Greedy division from the largest unit down. For example, 90061 seconds is 1 day (86400),
		// leaving 3661, which is 1 hour, 1 minute and 1 second, with year, month and week 0.
		long secs = getTime();
		this.timeParts = new int[7];
		
		// A year is 12 months of 2419200 seconds, which is 28 days each.
		if ((secs / 29030400) > 0) {
			this.timeParts[6] = (int)(secs / 29030400);
			secs = secs - (29030400L * this.timeParts[6]);
		} else {
			this.timeParts[6] = 0;
		}
		
		if ((secs / 2419200) > 0) {
			this.timeParts[5] = (int)(secs / 2419200);
			secs = secs - (2419200L * this.timeParts[5]);
		} else {
			this.timeParts[5] = 0;
		}
		
		if ((secs / 604800) > 0) {
			this.timeParts[4] = (int)(secs / 604800);
			secs = secs - (604800L * this.timeParts[4]);
		} else {
			this.timeParts[4] = 0;
		}
		
		if ((secs / 86400) > 0) {
			this.timeParts[3] = (int)(secs / 86400);
			secs = secs - (86400L * this.timeParts[3]);
		} else {
			this.timeParts[3] = 0;
		}
		
		if ((secs / 3600) > 0) {
			this.timeParts[2] = (int)(secs / 3600);
			secs = secs - (3600L * this.timeParts[2]);
		} else {
			this.timeParts[2] = 0;
		}
		
		if ((secs / 60) > 0) {
			this.timeParts[1] = (int)(secs / 60);
			secs = secs - (60L * this.timeParts[1]);
		} else {
			this.timeParts[1] = 0;
		}
		
		this.timeParts[0] = (int)secs;
	}
	
	@Override
	public int getSeconds() {
		return this.timeParts[0];
	}
	
	@Override
	public void setSeconds(int seconds) {
		// Replaces only the seconds part of the total, so at 59 seconds setSeconds(61) adds 2
		// seconds and the overflow carries through setTime.
		setTime(getTime() - getSeconds() + seconds);
	}
	
	@Override
	public int getMinutes() {
		return this.timeParts[1];
	}
	
	@Override
	public void setMinutes(int minutes) {
		setTime(getTime() - (getMinutes() * 60L) + (minutes * 60L));
	}
	
	@Override
	public int getHours() {
		return this.timeParts[2];
	}
	
	@Override
	public void setHours(int hours) {
		setTime(getTime() - (getHours() * 3600L) + (hours * 3600L));
	}
	
	@Override
	public int getDay() {
		return this.timeParts[3];
	}
	
	public void setDay(int day) {
		// setDay, setWeek and setMonth take a 1-based value while their getters return 0-based
		// indices, so setDay(1) gives getDay() 0; setYear takes the 0-based year as is.
		setTime(getTime() - (getDay() * 86400L) + ((day - 1) * 86400L));
	}
	
	public int getDate() {
		// Days since the start of the month, from 0 to 27.
		return (this.timeParts[4] * 7) + this.timeParts[3];
	}
	
	@Override
	public void setDate(int date) {
		// Date 10 calls setWeek(2), giving week index 1, then setDay(3), giving day index 2, so
		// getDate afterwards is 9; any date below 7 goes to week index 0.
		if ((date/7) > 0) {
			setWeek((date/7) + 1);
			date = date - ((date/7) * 7);
		} else {
			setWeek(1);
		}
		
		setDay(date);
	}

	@Override
	public int getWeek() {
		return this.timeParts[4];
	}
	
	public void setWeek(int week) {
		setTime(getTime() - (getWeek() * 604800L) + ((week - 1) * 604800L));
	}
	
	public String getMonthName() {
		return MONTH_NAMES[getMonth()];
	}
	
	public String getShortMonthName() {
		return SHORT_MONTH_NAMES[getMonth()];
	}
	
	@Override
	public int getMonth() {
		return this.timeParts[5];
	}
	
	@Override
	public void setMonth(int month) {
		setTime(getTime() - (getMonth() * 2419200L) + ((month - 1) * 2419200L));
	}
	
	@Override
	public int getYear() {
		return this.timeParts[6];
	}
	
	@Override
	public void setYear(int year) {
		setTime(getTime() - (getYear() * 29030400L) + (year * 29030400L));
	}
	
	@Override
	public double getLunarPhase() {
		// Fraction of the 28-day month; date 14 gives 0.5.
		return ((double)getDay() + (getWeek() * 7)) / 28;
	}
	
	public String getLunarPhaseName() {
		// Quarter names fall on the exact dates 0, 7, 14 and 21, the crescent and gibbous names on
		// the days between, and dates 22 to 27 are Waning Crescent.
		if (getDate()==0) {
			return LUNAR_PHASE_NAMES[0];
		} else if (getDate()>0 && getDate()<7) {
			return LUNAR_PHASE_NAMES[1];
		} else if (getDate()==7) {
			return LUNAR_PHASE_NAMES[2];
		} else if (getDate()>7 && getDate()<14) {
			return LUNAR_PHASE_NAMES[3];
		} else if (getDate()==14) {
			return LUNAR_PHASE_NAMES[4];
		} else if (getDate()>14 && getDate()<21) {
			return LUNAR_PHASE_NAMES[5];
		} else if (getDate()==21) {
			return LUNAR_PHASE_NAMES[6];
		} else {
			return LUNAR_PHASE_NAMES[7];
		}
	}
	
	/**
	 * Seconds into the day: 21600 is 06:00 and 64800 is 18:00.
	 */
	public long getSunrise() {
		return 21600;
	}
	
	public long getSunset() {
		return 64800;
	}
	
	@Override
	public double getSolarPosition() {
		// Rises linearly from 0 at midnight to 1 at noon and falls back after; 18:00 is 0.75 of
		// the day and gives 1 - 0.5 = 0.5.
		double timeOfDay = getTimeOfDayAsPercent();

		if (timeOfDay < 0.5) {
			return timeOfDay * 2;
		} else {
			return 1 - ((timeOfDay - 0.5) * 2);
		}
	}
	
	public boolean isTodaySummerSolstice() {
		// These solstice and equinox checks are true for all seven days of week index 2 of the
		// named month.
		if (getMonth()==MONTH_DUMANIOS && getWeek()==2) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isTodayWinterSolstice() {
		if (getMonth()==MONTH_SIMIVISONNA && getWeek()==2) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isTodaySpringEquinox() {
		if (getMonth()==MONTH_AEDRINIOS && getWeek()==2) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isTodayFallEquinox() {
		if (getMonth()==MONTH_OGRONNIOS && getWeek()==2) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isDaytime() {
		// Includes sunrise and excludes sunset.
		if (getTimeOfDay() >= getSunrise() && getTimeOfDay() < getSunset()) {
			return true;
		} else {
			return false;
		}
	}
	
	public long getTimeOfDay() {
		return (getHours() * 3600) + (getMinutes() * 60) + getSeconds();
	}
	
	public double getTimeOfDayAsPercent() {
		return (double)getTimeOfDay() / 86400;
	}
	
	@Override
	public int getSecondsInMinute() {
		return 60;
	}
	
	@Override
	public int getMinutesInHour() {
		return 60;
	}
	
	@Override
	public int getHoursInDay() {
		return 24;
	}
	
	@Override
	public int getDaysInWeek() {
		return 7;
	}
	
	@Override
	public int getWeeksInMonth() {
		return 4;
	}
	
	@Override
	public int getMonthsInSeason() {
		return 3;
	}
	
	@Override
	public int getSeasonsInYear() {
		return 4;
	}
	
	
	public int getMaximumAllowableSecond() {
		return 86400;
	}
	
	@Override
	public int getMaximumAllowableMinute() {
		return 60;
	}
	
	@Override
	public int getMaximumAllowableHour() {
		return 24;
	}
	
	public int getMaximumAllowableDay() {
		return 7;
	}
	
	@Override
	public int getMaximumAllowableDate() {
		return 28;
	}
	
	public int getMaximumAllowableWeek() {
		return 4;
	}
	
	@Override
	public int getMaximumAllowableMonth() {
		return 12;
	}
	
	@Override
	public int getMaximumAllowableSeason() {
		// Derived from the season names, so it is 3 and seasons run from 0 to 3.
		return SEASON_NAMES.length - 1;
	}
	
	public String getSeasonDetailName() {
		String retval = "Late ";
		
		// Thresholds split the season into thirds using the same progress fraction Environment
		// uses.
		if (getSeasonProgress() < 0.34) {
			retval = "Early ";
		} else if (getSeasonProgress() < 0.67) {
			retval = "Mid-";
		}
		
		return retval + getSeasonName();
	}
	
	public String getSeasonName() {
		return SEASON_NAMES[getSeason()];
	}
	
	@Override
	public int getSeason() {
		// Months 0 to 2 are season 0, months 9 to 11 are season 3.
		return getMonth() / 3;
	}
	
	@Override
	public double getSeasonProgress() {
		// 7257600 is three months of 2419200 seconds; one month into a season gives 1/3.
		return (getTime() % 7257600) / 7257600.0;
	}
}
