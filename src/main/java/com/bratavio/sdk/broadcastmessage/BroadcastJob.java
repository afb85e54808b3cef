/*
 * Runs one scheduled broadcast job on its own thread, built from a job id and an optional listener
 * that is told it is ready while the object is still being built. For id 1001 it cancels the daily
 * job once the broadcast count reaches zero. For any other id it loads the stored message for that
 * id and validates it. It then sends the message's first item as an Android broadcast intent and
 * cancels, reschedules or removes the stored message according to its type and repetition.
 */
package com.bratavio.sdk.broadcastmessage;

import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.util.version.StringUtils;

import java.util.List;

/**
 * This class executes the job when it is time to fire the broadcast
 * message.
 */
class BroadcastJob extends Thread {

	// The job as to be executed.
	private int jobId;

	// The context.
	private final Context context;

	// The Job ready listener.
	private JobReadyListener callback;
	
	/**
	 * The constructor.
	 * 
	 * @param context Application Context.
	 */
	public BroadcastJob(Context context, int jobId, JobReadyListener callback) {

		super();
		this.context = context;
		this.jobId = jobId;
		this.callback = callback;
		LogHelper.log("BROADCAST_MESSAGE_JAR", 1, "JobServiceHandler:: executeJob jobId"+jobId);
		// onReady runs on the caller's thread inside the constructor, so the listener fires even
		// if run is never started.
		if(callback != null){
			callback.onReady();
		}
	}

	@Override
	public void run() {

	    // This id loads no message: the daily job is cancelled once getBroadcastCount returns zero
	    // or less, e.g. 0 cancels it and 2 keeps it.
	    if(jobId == 1001) {
            BroadcastSender.getNextExecutionDelay(context);
            int countFlag = BroadcastSender.getBroadcastCount(context);
            if(countFlag <= 0){
                BroadcastSender.cancelDailyJob(context);
            }
        } else {
            BroadcastMessageData data = BroadcastSender.getBroadcastInfo(context, jobId);
            LogHelper.log("BROADCAST_MESSAGE_JAR", 1, "JobServiceHandler:: executeJob messageData: "+data);
            processBroadcast(data);
        }

		
	}

	/**
	 * Processes the broadcast message.
	 */
    private final void processBroadcast(BroadcastMessageData message) {

        int playServicesAvailable;

        LogHelper.log("BROADCAST_MESSAGE_JAR", 1, "Process broadcast");

        if(message != null){

            // A message that fails the language and country check is removed from storage by row
            // id in the final else.
            boolean result = BroadcastSender.validateBroadcastMessage(message,
                    BroadcastSender.getDeviceLanguage(context), BroadcastSender.getCountryCode(context, "91"));
            if(result){
                List<BroadcastMessage> msgList = message.getItems();

                // Only the first item is handled; a null or empty list, or a null first item,
                // leaves the stored message untouched, neither removed nor rescheduled.
                if(msgList != null && msgList.size() > 0){

                    BroadcastMessage broadcastMessage = msgList.get(0);
                    if(broadcastMessage != null){

                        boolean isValidForExecution;
                        isValidForExecution = BroadcastSender.validForExecution(context, broadcastMessage);
                        if(isValidForExecution){
                            String urlPath = broadcastMessage.getImageLink();

                            // The image is fetched only when a link is present and no image is
                            // held yet; a failed download leaves the image null and the item is
                            // still sent without one.
                            if(!StringUtils.isBlank(urlPath) && broadcastMessage.getImage() == null) {

                                byte[] image = DownloadUtil.getImageFromUrl(context, urlPath);
                                if (image != null) {
                                    broadcastMessage.setImage(image);
                                    BroadcastMessageDbHelper.getInstance().deleteMessage(context, message);
                                }
                            }
                            // Update License items are sent only when the connection status is 0;
                            // any other status skips sending, yet the repetition check below still
                            // runs and may reschedule.
                            if("Update License".equalsIgnoreCase(broadcastMessage.getType())){

                                playServicesAvailable =  NetworkUtils.getConnectionStatus(context);
                                if(playServicesAvailable == 0){

                                    boolean flag = (JobSchedulerCompat.jobSchedulerType == message.getPrefNetwork());
                                    // Skip the whole processing on a metered network unless the message allows it.
                                    if(!flag && NetworkUtils.isMeteredNetwork(context)) {
                                        return;
                                    }
                                    LogHelper.log("BROADCAST_MESSAGE_JAR",
                                            1,
                                            "JobServiceHandler:: processBroadcast update license result "+1);
                                    sendBroadcastMessage(message.getRowId(), broadcastMessage, message.getPrefNetwork(), true);
                                    // The status is set to 4 together with cancelling the job,
                                    // which also keeps the rescheduling check below from firing.
                                    if(broadcastMessage.isOneTime()){
                                        BroadcastSender.updateStatusAndCancelJob(context, message.getRowId());
                                        broadcastMessage.setStatus(4);
                                    }
                                }

                            }else{
                                // Every other type is sent at once; only one-time Alert and News
                                // items are then cancelled, so a one-time item of another type is
                                // neither cancelled nor rescheduled here.
                                sendBroadcastMessage(message.getRowId(), broadcastMessage, message.getPrefNetwork(), true);
                                if("Alert".equalsIgnoreCase(broadcastMessage.getType())
                                        || "News".equalsIgnoreCase(broadcastMessage.getType())){
                                    if(broadcastMessage.isOneTime()){
                                        BroadcastSender.updateStatusAndCancelJob(context, message.getRowId());
                                        broadcastMessage.setStatus(4);
                                    }
                                }
                            }

                            // Only repeating items whose status is not 4 get a new job; e.g. a
                            // repeating News item is rescheduled, a one-time one never is.
                            if(!broadcastMessage.isOneTime() && (4 != broadcastMessage.getStatus())){
                                LogHelper.log("BROADCAST_MESSAGE_JAR",
                                        1,
                                        "JobServiceHandler:: processBroadcast rescheduling job: "+broadcastMessage.getId());
                                BroadcastSender.scheduleBroadcastJob(context, message, false);
                            }
                        }else{
                            BroadcastSender.removeBroadcastMessage(context, message.getRowId());
                        }
                    }
                }
            } else{
                BroadcastSender.removeBroadcastMessage(context, message.getRowId());
            }
        }
    }

    private void sendBroadcastMessage(int rowId, BroadcastMessage message, int network, boolean retry){

        UpgradeInfo item = null;
        String link = null;
        // For upgrade messages the link comes from the UpgradeInfo that
        // BroadcastSender.getUpgradeInfo picks, not from the message's own link.
        if(message instanceof UpgradeBroadcastInfo){
            item = BroadcastSender.getUpgradeInfo(context, (UpgradeBroadcastInfo)message);
            link = item.getLink();
        } else {
            link = message.getLink();
        }
        BroadcastMessageInfo messageInfo = new BroadcastMessageInfo();
        // Fields map across as follows: row id into type, description into title, title into
        // detail, preferred network into sequence and download reference into timestamp.
        messageInfo.setType(rowId);
        messageInfo.setPayload(message.getImage());
        messageInfo.setMessagePriority(message.getPriority());
        messageInfo.setTitle(message.getDescription());
        messageInfo.setMessage(link);
        messageInfo.setDetail(message.getTitle());
        messageInfo.setMessageType(message.getType());
        // retry maps to priority 1 or 0; each call in this class passes true, giving 1.
        messageInfo.setPriority(retry ? 1 : 0);
        messageInfo.setSequence(network);
        messageInfo.setTimestamp(message.getDownloadRef());
        Intent sendIntent = new Intent("com.qh.broadcast.ACTION_GET_BROADCAST");
        sendIntent.putExtra("BroadcastInfo", messageInfo);
        // Delivered as an implicit broadcast to any receiver registered for this action, with the
        // info under the BroadcastInfo extra.
        context.sendBroadcast(sendIntent);
    }
}
