package com.bratavio.platform.utils;

/**
 * A trigger time and repeat interval tied to their BatteryAlarmManager. Both read 0 until set.
 */
class AlarmSchedule {
	
	final BatteryAlarmManager manager;
	private long triggerTime;
	long interval;
	
	AlarmSchedule(final BatteryAlarmManager manager) {
		this.manager = manager;
	}

	public long getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(long triggerTime) {
		this.triggerTime = triggerTime;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

}
