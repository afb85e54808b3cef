package com.bratavio.platform.antitheft.backend;

import com.bratavio.lib.logging.LogHelper;

/**
 * Ring command: the phone rings for a minute so the owner can find it. A ring already going on is
 * left as it is.
 */
public class RingService {

	/** How long one ring command rings. */
	static final long RING_MS = 60 * 1000L;

	private static RingService instance;

	public static synchronized RingService getInstance() {
		if (instance == null) {
			instance = new RingService();
		}
		return instance;
	}

	private RingService() {
	}

	public void start(String channelName, String sourceAddress) {
		LogHelper.log("AT", 3, "RingService : ring requested on " + channelName + " by " + sourceAddress);
		final RingCommand ring = RingCommand.getInstance();
		if (ring.isRinging()) {
			return;
		}
		ring.startRing();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(RING_MS);
				} catch (InterruptedException e) {
					LogHelper.log("AT", 3, "RingService : ring cut short");
				}
				ring.stopRing();
			}
		}).start();
	}
}
