/*
 * Weather that acts as rain when the weather strength is positive and as snow otherwise, by
 * holding a Rain or Snow delegate. started and update replace the delegate only when the strength
 * crosses zero, finishing the old delegate first and starting the new one. update runs the base
 * update, then this switch, then the delegate's update. Name, description, precipitation, snowing
 * and client-side implementation come from the delegate.
 */
package net.elvolin.world.defaults.environment.weather;

import net.elvolin.world.environment.hz.HardinessZone;
import net.elvolin.world.environment.weather.BaseWeather;

import org.json.JSONObject;

public class RainOrSnow extends BaseWeather {
	private CommandableWeather     delegate;
	
	public RainOrSnow(String id, HardinessZone hardinessZone, JSONObject args) {
		super(id, hardinessZone, args);
	}
	
	@Override
	public String getName() {
		return "RainOrSnow (" + delegate.getName() + ")";
	}

	@Override
	public String getDescription() {
		return "RainOrSnow (" + delegate.getDescription() + ")";
	}

	@Override
	public double getPrecipitationAmount() {
		// Before the first start or update there is no delegate, so precipitation and snowing fall
		// back to the base weather.
		if (delegate == null) return super.getPrecipitationAmount();
		
		return delegate.getPrecipitationAmount();
	}
	
	@Override
	public boolean isSnowing() {
		if (delegate == null) return super.isSnowing();
		
		return delegate.isSnowing();
	}
	
	private void updateDelegate(double weatherStrength) {
		// Example: strength 0.3 while snowing finishes the Snow and starts a new Rain. A second
		// 0.3 while raining changes nothing, so the current Rain keeps its strike timing.
		if (weatherStrength > 0.0 && (delegate == null || delegate instanceof Snow)) {
			if (delegate != null) delegate.finished(weatherStrength);
			
			delegate = new Rain(getId(), getHardinessZone(), getArgs());
			delegate.started(weatherStrength);
		} else if (weatherStrength <= 0.0 && (delegate == null || delegate instanceof Rain)) {
			if (delegate != null) delegate.finished(weatherStrength);
			
			delegate = new Snow(getId(), getHardinessZone(), getArgs());
			delegate.started(weatherStrength);
		}
	}
	
	@Override
	public void update(double weatherStrength, long calendarTime) {
		super.update(weatherStrength,calendarTime);
		
		updateDelegate(weatherStrength);
		
		delegate.update(weatherStrength, calendarTime);
	}
	
	@Override
	public void started(double weatherStrength) {
		updateDelegate(weatherStrength);
	}
	
	@Override
	public void finished(double weatherStrength) {
		if (delegate != null) delegate.finished(weatherStrength);
	}
	
	@Override
	public String getClientSideImplClass() {
		return delegate.getClientSideImplClass();
	}
	
	@Override
	public JSONObject getClientSideImplArgs() {
		return delegate.getClientSideImplArgs();
	}
}
