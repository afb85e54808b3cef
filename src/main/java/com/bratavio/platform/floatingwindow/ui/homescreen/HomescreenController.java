package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.os.Process;
import android.util.Log;
import com.bratavio.platform.floatingwindow.helper.SwitchStateReader;
import com.bratavio.platform.floatingwindow.ui.SwitchItem;
import java.lang.ref.WeakReference;

/**
 * Thread that monitors device settings like Wifi, Bluetooth, mobile data, brightness and ringer
 * mode. Every 2 seconds it compares each setting with the matching switch in the host UI and, if
 * they differ, posts a task to the UI thread to refresh that switch.
 *
 * Calling pollNow() makes the thread poll every 400 milliseconds for a few rounds before it
 * returns to the normal 2 second interval.
 */
class HomescreenController extends Thread {
	/** Reference to view activity. */
	final WeakReference<FloatingDetailsScreen> owner;
	
	/** used to decide if thread should keep running or stop. */
	private boolean stopped;
	
	/** Counts the fast polling rounds after pollNow(); 0 means normal polling interval. */
	private int pollStage;
	
	/**
	 * Construct new object of this thread.
	 *
	 * @param view
	 *            - container view reference
	 */
	public HomescreenController(final FloatingDetailsScreen view) {
		// Held weakly so this thread does not keep the screen alive after it goes away.
		this.owner = new WeakReference<FloatingDetailsScreen>(view);
		this.stopped = false;
		
		// Start with the normal polling interval
		this.pollStage = 0;
	}
	
	@Override
	public void run() {
		// Setting thread's nice to THREAD_PRIORITY_BACKGROUND indicating this thread is being running
		// in background. Forcing this thread to have less CPU usage
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// Keep checking devices settings changes in loop.
		// We should bring withdrawal point in this loop if
		// this thread have to be stopped.
		while (!this.stopped) {
			// Check the value of wifi, notify if it gets changed since last check
			this.checkWifi();
			// stopped is tested after every check, not only at the end of a round, so
			// requestStop() takes effect before the next check runs.
			if (this.stopped) {
				break;
			}
			
			// Check the value of bluetooth, notify if it gets changed since last check
			this.checkBluetooth();
			if (this.stopped) {
				break;
			}
			
			// Check the value of mobile data, notify if it gets changed since last check
			this.checkMobileData();
			if (this.stopped) {
				break;
			}
			
			// Check the value of brightness, notify if it gets changed since last check
			this.checkBrightness();
			if (this.stopped) {
				break;
			}
			
			// Check the value of Volume, notify if it gets changed since last check
			this.checkRingerVolume();
			if (this.stopped) {
				break;
			}
			
			// Wait before the next round of checks
			this.waitBeforeNextPoll();
		}
		
		// Release the reference to the view
		this.owner.clear();
	}
	
	/**
	 * Request to stop this thread. Finally it will put bool to true for this class.
	 * And interrupt the thread (in case for this to be sleeping).
	 */
	public void requestStop() {
		// The flag is set before the interrupt, so when the sleep ends the loop sees it and exits
		// instead of starting another round.
		this.stopped = true;
		this.interrupt();
	}
	
	/**
	 * Call this method when all switches should be polled as quickly as possible.
	 */
	public void pollNow() {
		// This sets pollStage as 1 to continue to poll in 400 ms interval. The thread is
		// interrupted once so that a running sleep ends right away
		this.pollStage = 1;
		// If the thread is not sleeping now, the interrupt status stays set and the next sleep
		// throws at once, so fast polling starts without a 2000 ms wait. Calling this again during
		// fast polling resets the count and extends it.
		this.interrupt();
	}
	
	/**
	 * Wait before invoking polling thread next time. This wait interval is 400 milliseconds for a
	 * few rounds after pollNow(), otherwise 2000 milliseconds.
	 */
	private void waitBeforeNextPoll() {
		// Example: pollNow() sets 1. Each wait then raises it to 2, 3, 4, 5 and 6, and at 6 it
		// drops to 0. That gives five 400 ms waits before 2000 ms resumes.
		if (this.pollStage > 0) {
			// Count this fast round; after a few rounds go back to the normal interval
			this.pollStage++;
			if (this.pollStage > 5) {
				// The wait that resets the stage is itself still a 400 ms wait.
				this.pollStage = 0;
			}
			
			// Poll intervals of 400 milliseconds in this poll stage
			try {
				// Throwing InterruptedException clears the interrupt status, so a later sleep
				// waits its full time.
				this.sleep(400);
			} catch (final InterruptedException ex) {
				// The sleep gets interrupted on purpose by pollNow() or requestStop().
				// No need to handle anything in this block
			}
		} else {
			try {
				this.sleep(2000);
			} catch (final InterruptedException ex) {
				// The sleep gets interrupted on purpose by pollNow() or requestStop().
				// No need to handle anything in this block
			}
		}
	}
	
	/**
	 * Check if wifi state in Android system and wifi switch in host UI is same or not. If not, then
	 * set flag to update wifi switch in UI
	 */
	private void checkWifi() {
		if (SwitchStateReader.isSupported()) {
			try {
				if (this.owner.get() != null) {
					final SwitchItem state = this.owner.get().presenter.switchesAdapter
							.findItemById(0);
					final int currentValue = SwitchStateReader
							.getWifiState(this.owner.get());
					if (state.state != currentValue) {
						this.log(1, "Wifi state changed to = " + currentValue);
						// The item and view are changed only inside the posted task. If that task
						// has not run by the next round, the difference is seen again and a second
						// task is posted with the same value.
						this.owner.get().postToUi(
								new WifiRefreshTask(this, state, currentValue));
					}
				}
			} catch (final Exception ex) {
				// A failure in one check is logged and does not stop the loop or skip the later
				// checks.
				this.log(Log.WARN, "Error checking wifi", ex);
			}
		}
	}
	
	/**
	 * Check if bluetooth state in Android system and bluetooth switch in host UI is same or
	 * not. If not, then set flag to update bluetooth switch in UI
	 */
	private void checkBluetooth() {
		if (SwitchStateReader.isBluetoothSupported()) {
			try {
				if (this.owner.get() != null) {
					// Get current status of switch being used in HomescreenFragment
					final SwitchItem state = this.owner.get().presenter.switchesAdapter
							.findItemById(1);
					
					// Get the actual status of bluetooth
					final int currentValue = SwitchStateReader.getBluetoothState();
					// If values are different then set bluetooth state(based on actual status) on UI
					if (state.state != currentValue) {
						this.log(1, "Bluetooth state changed to = " + currentValue);
						this.owner.get().postToUi(
								new BluetoothRefreshTask(this, state, currentValue));
					}
				}
			} catch (final Exception e) {
				this.log(Log.WARN, "Error checking bluetooth", e);
			}
		}
	}
	
	/**
	 * Check if "mobile Data" state in Android system and "mobile Data" switch in host UI is same or
	 * not. If not, then set flag to update "mobile Data" switch in UI
	 */
	private void checkMobileData() {
		if (SwitchStateReader.isPreLollipop()) {
			try {
				if (this.owner.get() != null) {
					// Get the Mobile Data state from View switch
					final SwitchItem state = this.owner.get().presenter.switchesAdapter
							.findItemById(2);
					// Now get the actual device state and compare them. If they are different,
					// initiate refresh task
					final int currentValue = SwitchStateReader
							.isMobileDataEnabled(this.owner.get()) ? 1 : 0;
					// The boolean becomes 1 or 0 so that it compares with the item's int state.
					if (state.state != currentValue) {
						this.log(1, "Mobile data state changed to = " + currentValue);
						this.owner.get().postToUi(
								new MobileDataRefreshTask(this, state, currentValue));
					}
				}
			} catch (final Exception e) {
				this.log(Log.WARN, "Error checking mobile data", e);
			}
		}
	}
	
	/**
	 * Check if "brightness step" state in Android system and "brightness" switch in host UI is same
	 * or not. If not, then set flag to update "brightness" switch in UI
	 */
	private void checkBrightness() {
		try {
			if (this.owner.get() != null) {
				// Get the last brightness step from switch in Host UI
				final SwitchItem state = this.owner.get().presenter.switchesAdapter
						.findItemById(4);
				// Now get current brightness step in Android system
				final int currentValue = SwitchStateReader.getBrightnessStep(this.owner.get());
				// Check if their value is same or not
				if (state.state != currentValue) {
					this.log(1, "Brightness level changed to = " + currentValue);
					// Only the level is passed; the slot 4 item itself is not handed to the task.
					this.owner.get().postToUi(
							new BrightnessRefreshTask(this, currentValue));
				}
			}
		} catch (final Exception ex) {
			this.log(Log.WARN, "Error checking brightness", ex);
		}
	}
	
	/**
	 * Check Volume mode state in Android system and switch in HomeScreenFragment is same or not. If not
	 * push this new state to UI
	 */
	private void checkRingerVolume() {
		try {
			if (this.owner.get() != null) {
				final SwitchItem state = this.owner.get().presenter.switchesAdapter
						.findItemById(5);
				
				// Get the current state of volume mode
				final int currentState = SwitchStateReader.getRingerMode(this.owner.get());
				
				if (state.state != currentState) {
					// Set new value to Volume Switch and push changes to UI
					this.log(Log.DEBUG, "Volume Ringer mode changed to = " + currentState);
					this.owner.get().postToUi(
							new VolumeModeTask(this, currentState));
				}
			}
		} catch (final Exception ex) {
			this.log(Log.WARN, "Error checking Volume", ex);
		}
	}
	
	/**
	 * Log a message out, prefixed with the name of this thread.
	 *
	 * @param logLevel
	 *            - log level
	 * @param msg
	 *            - message to write in log
	 */
	void log(int logLevel, String msg) {
		this.log(logLevel, msg, null);
	}
	
	/**
	 * Log a message out (with exception, if applicable), prefixed with the name of this thread.
	 *
	 * @param logLevel
	 *            - log level
	 * @param msg
	 *            - message to write in log
	 * @param ex
	 *            - exception stack trace to write in log
	 */
	void log(int logLevel, String msg, Exception ex) {
		// Every message from this thread goes through FloatingDetailsScreen.log with this prefix.
		// ex is null for plain messages.
		FloatingDetailsScreen.log(logLevel, "RefreshSwitchesThread: " + msg, ex);
	}
}
