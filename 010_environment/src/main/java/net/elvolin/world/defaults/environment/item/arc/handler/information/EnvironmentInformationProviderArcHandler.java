/*
 * Answers information requests from an arc-linked item with calendar and environment readings.
 * init caches the world environment and its calendar, which all later requests read. Each request
 * first asks the item linked at inventory position (0,12) for a whole value. Zero selects the time
 * conduits (minutes through months); any other value selects season, year, lunar phase,
 * temperature and weather. Time and season values come back as a whole number or as a fraction of
 * the enclosing unit, chosen from the provider conduits by selectValue, and
 * conformsToInformationContract uses the same sibling-value split.
 */
package net.elvolin.world.defaults.environment.item.arc.handler.information;

import net.elvolin.math.Location;
import net.elvolin.state.State;
import net.elvolin.state.item.ItemInstance;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.state.item.arc.handler.BaseArcHandler;
import net.elvolin.state.item.arc.handler.information.IInformationProviderArcHandler;
import net.elvolin.world.environment.IEnvironment;
import net.elvolin.world.environment.calendar.BaseCalendar;
import net.elvolin.world.environment.weather.BaseWeather;

public class EnvironmentInformationProviderArcHandler extends BaseArcHandler implements IInformationProviderArcHandler {
	/**
	 * Target conduit numbers used when the sibling value is zero; the constants below reuse 0 to 4
	 * for the other group, so a number's meaning depends on the sibling value.
	 */
	public static final int CONDUIT_MINUTES      = 0;
	public static final int CONDUIT_HOURS        = 1;
	public static final int CONDUIT_DAYS         = 2;
	public static final int CONDUIT_WEEKS        = 3;
	public static final int CONDUIT_MONTHS       = 4;
	
	public static final int CONDUIT_SEASON       = 0;
	public static final int CONDUIT_YEAR         = 1;
	public static final int CONDUIT_LUNAR_PHASE  = 2;
	public static final int CONDUIT_TEMPERATURE  = 3;
	public static final int CONDUIT_WEATHER      = 4;
	
	private IEnvironment      environment;
	private BaseCalendar      calendar;
	
	@Override
	public void init(PlaceableItemInstance pii) {
		super.init(pii);
		
		// Must run before any request, since every branch reads environment or calendar.
		environment = State.instance().getWorld().getSubsystems().getEnvironment();
		calendar    = environment.getCalendar();
	}
	
	@Override
	public Object informationRequest(int targetConduit, int... providerConduits) {
		//a sibling value of 0 selects the time conduits, anything else the season and weather conduits
		if (getSiblingValue() == 0l) {
			switch (targetConduit) {
				case CONDUIT_MINUTES:
					// Example: 30 minutes in a 60-minute hour gives fraction 0.5 and whole 30.
					return selectValue((double)calendar.getMinutes() / (double)calendar.getMinutesInHour(),calendar.getMinutes(),providerConduits);
				case CONDUIT_HOURS:
					return selectValue((double)calendar.getHours() / (double)calendar.getHoursInDay(),calendar.getHours(),providerConduits);
				case CONDUIT_DAYS:
					return selectValue((double)calendar.getDay() / (double)calendar.getDaysInWeek(),calendar.getDay(),providerConduits);
				case CONDUIT_WEEKS:
					return selectValue((double)calendar.getWeek() / (double)calendar.getWeeksInMonth(),calendar.getWeek(),providerConduits);
				case CONDUIT_MONTHS:
					// Months are measured against the whole year, monthsInSeason times
					// seasonsInYear; month 6 with 3 months per season and 4 seasons gives 0.5.
					return selectValue((double)calendar.getMonth() / (double)(calendar.getMonthsInSeason() * calendar.getSeasonsInYear()),calendar.getMonth(),providerConduits);
			}
		} else {
			switch (targetConduit) {
				case CONDUIT_SEASON:
					return selectValue((double)calendar.getSeason() / (double)calendar.getSeasonsInYear(),calendar.getSeason(),providerConduits);
				case CONDUIT_YEAR:
					// Year and lunar phase ignore the provider conduits and return the calendar
					// value directly.
					return calendar.getYear();
				case CONDUIT_LUNAR_PHASE:
					return calendar.getLunarPhase();
				case CONDUIT_TEMPERATURE:
					// Temperature and weather are looked up at the placed item's own instance and
					// location.
					return environment.getTemperatureForLocation(new Location(pii.getInstanceId(),pii.getLocation()));
				case CONDUIT_WEATHER:
					BaseWeather weather = environment.getWeatherForLocation(new Location(pii.getInstanceId(),pii.getLocation()));
					
					// A location without weather reports a fixed clear-skies text rather than
					// null.
					if (weather == null) return "None (Clear Skies)";
					
					return weather.getName();
			}
		}
		
		// Unknown target conduits, or provider lists selecting neither value, yield null.
		return null;
	}
	
	@Override
	public boolean conformsToInformationContract(int targetConduit, int... providerConduits) {
		// Like informationRequest, a sibling value of 0 selects the time conduits.
		if (getSiblingValue() == 0l) {
			// Minutes and hours accept a provider list containing 0, then fall through into the
			// days check, which accepts 1. Those three then continue, like weeks and months, to
			// the final loop, which accepts 3. Any other target, or a nonzero sibling value, gives
			// false.
			switch (targetConduit) {
				case CONDUIT_MINUTES:
				case CONDUIT_HOURS:
					for (int c : providerConduits) if (c == CONDUIT_MINUTES)  return true;
				case CONDUIT_DAYS:
					for (int c : providerConduits) if (CONDUIT_HOURS == c)    return true;
					break;
				case CONDUIT_WEEKS:
				case CONDUIT_MONTHS:
					break;
				default:
					return false;
			}
			
			for (int c : providerConduits) {
				if (CONDUIT_WEEKS == c) return true;
			}
		}
		
		return false;
	}
	
	private long getSiblingValue() {
		// The linking item sits at inventory position (0,12) and refers, through sibling 13, to
		// the placed item that supplies the value.
		ItemInstance         link = pii.getInventoryItem(0,12);
		PlaceableItemInstance inp = null;
		
		// With no link or no active sibling the value is 0, which selects the time conduits.
		if (link == null || (inp = link.getActiveSiblingLocation(13)) == null) return 0l;
		
		//only requests whole values
		return (long)((IInformationProviderArcHandler)inp.getArcHandler()).informationRequest(link.indexOfSibling(13),0);
	}
	
	@Override
	public void updateInformationValue(Object value) {
		//do nothing
	}
	
	@Override
	public Object getInformationValue() {
		// The item's value is the calendar's long string form, recomputed on each call; values
		// passed to updateInformationValue are discarded.
		return calendar.toLongString();
	}
	
	/**
	 * The first provider conduit equal to 1 or 0 decides. For (2, 1, 0) the loop skips 2 and
	 * returns the fraction; other numbers are ignored, and an empty list returns null.
	 */
	private static Object selectValue(double fraction, long whole, int... providerConduits) {
		//1 requests the fractional value, 0 the whole value
		for (int c : providerConduits) {
			if      (1 == c) return fraction;
			else if (0 == c) return whole;
		}
		
		return null;
	}
}
