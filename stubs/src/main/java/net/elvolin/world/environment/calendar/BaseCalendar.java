// Stand-in for the engine's BaseCalendar: it keeps one count of seconds; subclasses derive the rest; it is not the engine's code.
package net.elvolin.world.environment.calendar;

public abstract class BaseCalendar {
    private long time;

    public BaseCalendar() {
        this(0);
    }

    public BaseCalendar(long time) {
        setTime(time);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String toLongString() {
        return String.format("year %d month %d week %d day %d %02d:%02d:%02d", getYear(), getMonth(), getWeek(), getDay(), getHours(), getMinutes(), getSeconds());
    }

    public abstract int getSeconds();

    public abstract void setSeconds(int s);

    public abstract int getMinutes();

    public abstract void setMinutes(int m);

    public abstract int getHours();

    public abstract void setHours(int h);

    public abstract int getDay();

    public abstract void setDate(int d);

    public abstract int getWeek();

    public abstract int getMonth();

    public abstract void setMonth(int m);

    public abstract int getYear();

    public abstract void setYear(int y);

    public abstract int getSeason();

    public abstract double getSeasonProgress();

    public abstract double getLunarPhase();

    public abstract double getSolarPosition();

    public abstract int getSecondsInMinute();

    public abstract int getMinutesInHour();

    public abstract int getHoursInDay();

    public abstract int getDaysInWeek();

    public abstract int getWeeksInMonth();

    public abstract int getMonthsInSeason();

    public abstract int getSeasonsInYear();

    public abstract int getMaximumAllowableSecond();

    public abstract int getMaximumAllowableMinute();

    public abstract int getMaximumAllowableHour();

    public abstract int getMaximumAllowableDate();

    public abstract int getMaximumAllowableMonth();

    public abstract int getMaximumAllowableSeason();
}
