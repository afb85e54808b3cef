package com.bratavio.java.antitheft;

/**
 * <code>ControlMessages</code><br>
 * 
 * <b>Class Overview:</b><br>
 * Starts the threads that process anti theft control messages and send
 * responses back.
 */

public class ControlMessages {

	/**
	 * Whether control messages are enabled.
	 */
	private static boolean enabled = false;

	/**
	 * Processing state, set by the control message thread.
	 */
	static int state = 0;

	private static boolean running = false;

	/**
	 * Start control messages command processing.
	 */
	public static void startControlThread(final String processingControlMessage, final String source, final String sender) {
		// Every call starts a new thread, so several control messages can be processed at the same
		// time and in no fixed order.
		new ControlMessageThread2(processingControlMessage, source, sender).start();
	}

	/**
	 * Start sending back anti theft commands.
	 * 
	 * @param number
	 *            phone number of device which sent command
	 * @param processingControlMessage
	 *            command to respond back to sender
	 * @param transactionId
	 *            unique command request which was processed by sender
	 * @param sender
	 *            Phone number of sender on which command response should be
	 *            sent back
	 */
	public static void startSenderThread(final String number, final String processingControlMessage, final String transactionId, final String sender) {
		// The thread takes its arguments in a different order from this method: message,
		// transactionId, number, sender.
		new ControlMessageThread(processingControlMessage, transactionId, number, sender).start();
	}

	/**
	 * Defines control messages is enabled or not.
	 * 
	 * @param value
	 */
	public static void setEnabled(final boolean value) {
		ControlMessages.enabled = value;
	}

}
