package com.bratavio.java.antitheft;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PushUtils;

/**
 * Runs one command; if the network is down, a top-level command is stored in the owner's response
 * queue.
 */
class AtCommandTask implements Runnable {
	final CommandQueueManager owner;
	ATCommand command;
	boolean networkDown;
	private int subCommandCount;

	int index;

	public AtCommandTask(CommandQueueManager commandManager, ATCommand command) {
		owner = commandManager;
		networkDown = false;
		subCommandCount = 0;
		index = 0;
		this.command = command;
	}

	public void run() {
		LogHelper.log("AT", 1,
				"ATQController :command runnable " + command.isNetworkRequired()
						+ ", N/w avail : "
						+ NetworkUtils.isConnected(ApplicationManager.getAppContext()));
		if (command.isNetworkRequired()) {
			// Only used in the log line that processCommand writes.
			subCommandCount = command.getMediaItemCount();
			if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
				networkDown = false;
				com.bratavio.platform.antitheft.backend.BackupUploader loc = new com.bratavio.platform.antitheft.backend.BackupUploader(
						command);
				String id = loc.startEmailBaseUpload();
				command.setArgument(id);
			} else {
				// Clearing the flag means a later run of this same object skips the upload branch.
				networkDown = true;
				command.setState(202);
				command.setNetworkRequired(false);
			}
		} else {
			networkDown = false;
		}

		processCommand();

	}

	private void processCommand() {
		LogHelper.log("AT", 1,
				"Executing Transaction:  " + subCommandCount + ":"
						+ command.transactionId);
		int index = command.transactionId;

		// Sub-tasks get 209 when the network is down, otherwise -1.
		if (networkDown) {
			owner.propagateToSubTasks(command,
					209, networkDown);
		} else {
			owner.propagateToSubTasks(command,
					-1, false);
		}
		// Sub-tasks are always cleaned up here; only top-level commands reach the response queue.
		if (command.subTask) {
			LogHelper.log("AT", 1,
					"AtSubTask Finish");
			owner.cleanUpCommand(command);

		} else {

			if (networkDown) {

				owner.onCommandResult(command, 0);
				// an older queued response with the same command name is replaced in place
				boolean replaced = false;
				int index2 = 0;
				// Only the first entry whose name matches, ignoring case, is replaced. An old
				// HTTP-channel entry with a different argument first has event 785 logged for it.
				for (ATCommand oldCmd : owner.responseQueue) {
					if (oldCmd.getCommandName().equalsIgnoreCase(
							command.getCommandName())) {
						if (oldCmd.getSource().equals(TransferRequest.HTTP_CHANNEL)) {
							if (!oldCmd.getArgument().equals(
									command.getArgument())) {
								replaced = true;
								LogHelper.log(
										"AT",
										1,
										"Send fail response for old command..");
								PushUtils
										.logEvent(
												oldCmd.getArgument(),
												785,
												null);
							} else {
								replaced = true;
							}
						} else {
							replaced = true;
						}
						break;
					}
					index2++;
				}

				// index2 points at the match only when replaced is set, because the loop breaks on
				// it.
				if (replaced) {
					owner.responseQueue.set(index2, command);
				} else {
					owner.responseQueue.add(command);
				}

				owner.commandStore.saveCommand(command);
				int size = owner.pendingCommands.size();
				LogHelper.log("AT", 1,
						"Index:  " + index + ":" + size + ":"
								+ this.index);
				// The head of the pending list is passed on; with none left the owner's timer is
				// dropped.
				if (size > 0) {
					ApplicationManager.getInstance().notifyEvent(
							33,
							owner.pendingCommands.get(0), 70);
				} else {
					owner.timer = null;
				}

			} else {
				owner.cleanUpCommand(command);
			}

		}
	}
}
