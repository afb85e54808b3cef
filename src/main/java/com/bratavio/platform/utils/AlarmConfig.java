package com.bratavio.platform.utils;

import java.util.Objects;
import java.util.UUID;

public abstract class AlarmConfig {

	private String id; // unique alarm id
	private boolean active = true;
	private int type = 0;
	private int weekDay = 1;
	private int monthDay = 1;
	
	private int hour = 0;
	private int minute = 0;
	
	private int threshold = 50;

    /**
     * Each default instance gets a random UUID string as its id.
     */
    public AlarmConfig() {
    	id = generateId();
    }
    
	public AlarmConfig(String id) {
		this.id = id;
	}
	
	/**
	 * Copies every field except threshold, which stays at its default of 50.
	 */
	public AlarmConfig(AlarmConfig source) {
	super();
	id = source.getId();
	active = source.isActive();
	type = source.getType();
	weekDay = source.getWeekDay();
	monthDay = source.getMonthDay();
	hour = source.getHour();
	minute = source.getMinute();
    }
    
    public final String generateId() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AlarmConfig)) {
			return false;
		}
		AlarmConfig source = (AlarmConfig)o;
		return Objects.equals(source.getId(), getId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}

	public String getId() {
		return id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWeekDay() {
		return weekDay;
	}
	
	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}
	
	public int getMonthDay() {
		return monthDay;
	}
	
	public void setMonthDay(int monthDay) {
		this.monthDay = monthDay;
	}
	
	public int getHour() {
		return hour;
	}
	
	public void setHour(int hour) {
		this.hour = hour;
	}
	
	public int getMinute() {
		return minute;
	}
	
	public void setMinute(int minute) {
		this.minute = minute;
	}
	
	public int getKind() {
		// Type 0 maps to kind 2. Any other type maps to kind 1.
		return ((type == 0) ? 2 : 1);
	}
	
	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
	
	public abstract void onChargingEvent();
}
