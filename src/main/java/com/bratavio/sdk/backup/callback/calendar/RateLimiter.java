package com.bratavio.sdk.backup.callback.calendar;

/**
 * RateLimiter - This is an implementation of a rate limiter used to limit the
 * rate at which a task executes or is executed.
 * 
 */
public class RateLimiter {

	protected int _rateKbps;

	protected long _lastTime;

	protected long _previousTime;

	public RateLimiter(int rateKbps) {
		this(rateKbps, System.currentTimeMillis());
	}

	public RateLimiter(int rateKbps, long lastTime) {
		this._rateKbps = rateKbps;
		this._lastTime = lastTime;
	}

	/**
	 * This method causes the thread delaying subsequent execution.
	 */
	public void throttle() {
		long nowTime = System.currentTimeMillis();

		long delta = (nowTime - _lastTime);
		long deltaR = (nowTime - _previousTime);

		long delay = 0;

		if (_rateKbps == 0) {
			// Sleeps a quarter of the time elapsed since the last call; for example, 400 ms since
			// then gives a 100 ms sleep.
			delay = (long) ((delta) * (1 - 0.75));

		} else {
			delay = (long) ((delta) * (1 - 0.75));
		}

		try {
			Thread.sleep(delay);
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
		}

		// Records the time taken before sleeping, so the sleep itself counts toward the next
		// interval.
		_lastTime = nowTime;
		return;
	}

}
