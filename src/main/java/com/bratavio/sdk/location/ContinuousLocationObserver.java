package com.bratavio.sdk.location;

import com.bratavio.lib.logging.LogHelper;

class ContinuousLocationObserver {
	private LocationController tracer;

	public ContinuousLocationObserver() {
	}

	public void startContinuousTrace(String source) {
		try {
			LogHelper.log(
				LocationConstants.LOG_CATEGORY,
				3,
				"ContinuousLocationObserver.startContinuousTrace()");
			tracer = new LocationController();
			tracer.setSendBroadcastEnabled(true);
			tracer.setSendLocationBroadcast(true);
			tracer.startContinuousTrace();
			tracer.setRequestSource(source);
		} catch (Exception e) {
			LogHelper.logException(LocationConstants.LOG_CATEGORY, 5, "ContinuousLocationObserver.startContinuousTrace(): Exception: ", e);
		}
	}

	public boolean stopContinuousTrace() {
		LogHelper.log(
			LocationConstants.LOG_CATEGORY,
			3,
			"ContinuousLocationObserver.stopContinuousTrace()");
		boolean result = false;
		if (tracer != null) {
			result = tracer.stopContinuousTrace();
			tracer.setSendBroadcastEnabled(false);
			tracer.setSendLocationBroadcast(false);
			this.tracer = null;
		}
		return result;
	}

	public LocationController getTracer() {
		return tracer;
	}
}
