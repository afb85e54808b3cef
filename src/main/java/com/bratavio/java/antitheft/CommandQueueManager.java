package com.bratavio.java.antitheft;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.antitheft.backend.IntruderCapture;
import com.bratavio.platform.antitheft.backend.SimChangeMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Queue of the anti-theft media commands (snap, record, video). A command is added by
 * CommandQueueTask, run by AtCommandTask when event 70 on notifier 33 comes for it (a snap first
 * takes its photo with the front camera, through IntruderCapture), and its result is sent back to
 * the sender on the channel it came from. Finished responses are kept in responseQueue, one per
 * command name, until they have been delivered. A finished sub-task (the lock's snap) is handed to
 * the lock as event 85 on notifier 19.
 */
public class CommandQueueManager implements Handler2 {

	/** Command names, as the command words of AntitheftController. */
	public static final String snapCommand = "SNAP";
	public static final String recordCommand = "RECORD";
	public static final String videoCommand = "VIDEO";

	private static CommandQueueManager instance;

	/** Commands waiting to run; the head is the one running. */
	final List<ATCommand> pendingCommands = new ArrayList<ATCommand>();
	/** Responses that could not be delivered yet. */
	final List<ATCommand> responseQueue = new ArrayList<ATCommand>();
	final CommandStore commandStore = new CommandStore();
	/** Set while a command runs. */
	Timer timer;

	public static synchronized CommandQueueManager getInstance() {
		if (instance == null) {
			instance = new CommandQueueManager();
		}
		return instance;
	}

	private CommandQueueManager() {
	}

	/** Queues the command on a thread of its own; the queue takes the run events of notifier 33. */
	public void dispatchCommand(ATCommand command) {
		ApplicationManager.getInstance().addNotifier(33, this, 1000);
		new Thread(new CommandQueueTask(this, command)).start();
	}

	/** Event 70 carries the command to run now. */
	@Override
	public int handle(int event, Object data) {
		if (event != 70 || !(data instanceof ATCommand)) {
			return 3;
		}
		if (snapCommand.equalsIgnoreCase(((ATCommand) data).getCommandName())) {
			IntruderCapture.captureIntruder();
		}
		timer = new Timer();
		new Thread(new AtCommandTask(this, (ATCommand) data)).start();
		return 1;
	}

	/** Marks the sub-tasks of a command with its state (-1 keeps theirs). */
	void propagateToSubTasks(ATCommand command, int state, boolean networkDown) {
		synchronized (pendingCommands) {
			for (ATCommand pending : pendingCommands) {
				if (pending != command && pending.subTask
						&& pending.getCommandName().equalsIgnoreCase(command.getCommandName())) {
					if (state != -1) {
						pending.setState(state);
					}
					if (networkDown) {
						pending.setNetworkRequired(false);
					}
				}
			}
		}
	}

	/** Takes a finished command off the pending list and runs the next one, if any. */
	void cleanUpCommand(ATCommand command) {
		ATCommand next = null;
		synchronized (pendingCommands) {
			pendingCommands.remove(command);
			if (!pendingCommands.isEmpty()) {
				next = pendingCommands.get(0);
			} else {
				timer = null;
			}
		}
		if (next != null) {
			ApplicationManager.getInstance().notifyEvent(33, next, 70);
		}
		if (command.subTask) {
			ApplicationManager.getInstance().notifyEvent(19, command, 85);
		}
	}

	/** Reports the result of a top-level command to its sender. */
	void onCommandResult(ATCommand command, int result) {
		LogHelper.log("AT", 1, "CommandQueueManager : result " + command.getCommandName() + ":" + result + ":" + command.getState());
		notifyResultWithText(command, command.payload, result == 0);
	}

	/**
	 * Sends text back on the command's channel: the HTTP channel logs the command's state for the
	 * request token in the argument, SMS sends the text to the sender in the argument.
	 */
	static void notifyResultWithText(ATCommand command, String text, boolean success) {
		String channel = command.getSource();
		if (TransferRequest.HTTP_CHANNEL.equals(channel)) {
			PushUtils.logEvent(command.getArgument(), command.getState(), text);
		} else if (text != null) {
			SimChangeMonitor.sendMessage(channel, command.getArgument(), text, command.getState());
		}
		LogHelper.log("AT", 1, "CommandQueueManager : notified " + command.getCommandName() + " success " + success);
	}

	/** Keeps the last response of each command name, so it can be sent again after a restart. */
	static final class CommandStore {
		void saveCommand(ATCommand command) {
			SecurePrefs.putString(ApplicationManager.getAppContext(), "Mobsec",
					"AT_RESPONSE_" + command.getCommandName().toUpperCase(),
					command.getArgument() + "|" + command.getSource() + "|" + command.getState());
		}
	}
}
