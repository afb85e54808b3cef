/*
 * Sends one text message, split into parts, from a chosen SIM slot, and blocks the calling worker
 * thread until the part reports settle one status on the SmsPair. sendMessage validates the pair
 * and takes the rate limiter. It then splits the text and tags each part's sent and delivery
 * PendingIntents with a fresh message id and part index. It tries a chain of dual-SIM paths
 * (SubscriptionManager on Lollipop and later, MSimSmsManager, GeminiSmsManager,
 * MultiSimSmsManager, a reflective sendMultipartTextMessageExt) before the default SmsManager. The
 * nested receivers pass each broadcast to the singleton's onSmsSent or onSmsDelivered, which
 * record a status and notify the lock the sender waits on. messageId, statuses, lastStatusIndex,
 * sendingThread and waitingForDelivery are shared between the sending thread and those callbacks,
 * and they are reset when the send ends.
 */
package com.bratavio.lib.system.telephony.sms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import com.bratavio.lib.background.ReentrantMonitor;
import com.bratavio.lib.background.SharedBackgroundHandler;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumberChecks;
import com.bratavio.lib.system.telephony.TelephonyInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Kept as one process-wide instance so the broadcast receivers reach the same object whose sending
 * thread is waiting.
 */
public class QhSmsManager
{
  private static QhSmsManager instance;

  /**
   * Set when a sent report mapped to 8 and the sender is held back for a delivery report; while
   * true, deliveryTimeoutRunnable is posted, and the next sent or delivery callback clears the
   * flag and removes that runnable.
   */
  boolean waitingForDelivery;
  private Runnable deliveryTimeoutRunnable;
  /**
   * Random id of the message in progress; callbacks drop any broadcast whose URI does not carry
   * it, so reports for an earlier, finished send change nothing.
   */
  private String messageId;
  private Context context;
  /**
   * Monitor for wait/notify between the sending thread and the receiver callbacks, and guard for
   * messageId, statuses and lastStatusIndex.
   */
  final Object lock;
  /**
   * Index of the part whose status most recently woke the sender; the wait loop reads statuses at
   * this index.
   */
  int lastStatusIndex;
  private Thread sendingThread;
  /**
   * One status per part, all zero when created; each callback writes the entry named by its URI
   * fragment.
   */
  int[] statuses;
  private Runnable timeoutRunnable;

  /**
   * Acquired before anything is sent and released on every path after a successful acquire,
   * including the rethrow when PendingIntents cannot be created.
   */
  private final ReentrantMonitor rateLimiter = new ReentrantMonitor(); 
  
  
  /**
   * Creates both tasks once, so the very same Runnable objects can later be removed from the
   * shared handler.
   */
  private QhSmsManager(Context context)
  {
    this.lock = new Object();
    this.deliveryTimeoutRunnable = new SmsNotifyTask(this);
    this.timeoutRunnable = new SmsTimeoutTask(this);
    this.context = context;
  }

  
  /**
   * Stores the application context rather than the caller's, so the singleton keeps no
   * shorter-lived context alive; later calls ignore their argument.
   */
  public static synchronized QhSmsManager getInstance(Context context)
  {
    if (instance == null)
      instance = new QhSmsManager(context.getApplicationContext());
    return instance;
  }

  /**
   * Interrupts the thread blocked in the wait loop of sendMessage, which then ends with status 0
   * if no part had woken it yet, otherwise 3; does nothing when no send is active.
   */
  public void interruptSending()
  {
    synchronized (this.lock)
    {
      if (this.sendingThread != null)
        this.sendingThread.interrupt();
      return;
    }
  }

  /**
   * Sends on SLOT_ZERO with no overall timeout.
   */
  public int sendMessage(SmsPair sms)
  {
    return sendMessage(sms, 0L);
  }


  /**
   * Sends on the given slot; a timeout of 0 posts no timeout task.
   */
  public int sendMessage(SmsPair sms, int SIM)
  {
    return sendMessage(sms, 0L,SIM);
  }
  
  public int sendMessage(SmsPair sms, long millis)
  {
    return sendMessage(sms, millis,TelephonyInfo.SLOT_ZERO);
  }
  
  /**
   * Returns the final status, which is also stored on smsPair; a timeOut above zero posts
   * timeoutRunnable for that many milliseconds while waiting. Before the rate limiter it returns 5
   * for a null or non-global number and 6 for empty text; a refused rate limiter returns 0.
   */
  public int sendMessage(SmsPair smsPair, long timeOut, int SIM) {
	int status = 0;
	    // The method waits on lock for broadcasts, whose receivers run on the main thread, so
	    // running it there would block the thread that delivers them.
	    if(Looper.getMainLooper().getThread().equals(Thread.currentThread()))
	    {
	        throw new UnsupportedOperationException("Cannot send message from main thread");
	    }
	    String phoneNumber = smsPair.getFirst();
	    String content = smsPair.getSecond();
	      if ((phoneNumber == null) || (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)))
	      {
	        smsPair.setStatus(5);
	        status = 5;
	      }
	      else if ((content == null) || (content.length() == 0))
	      {
	        smsPair.setStatus(6);
	        status = 6;
	      }
	      else
	      {
	        // 1 marks a pair that passed validation; it becomes 2 only after the rate limiter is
	        // acquired.
	        smsPair.setStatus(1);
	    if(!rateLimiter.acquire()) {
	    	smsPair.setStatus(0);
	    	status = 0;
	    }
	    else {
	    	smsPair.setStatus(2);

	      //Check type of multi sim support
	      boolean isSonyDualSim = false;
	      boolean isSamsungDualSim = false;
	     ArrayList<String> parts = null;

	    //Check if dual sim on device
	    if (TelephonyInfo.getInstance2(context).isDualSimStored())
	      {
	        try
	        {
	          // If the class exists but its split throws, the same catch falls through to the
	          // Gemini probe and then to the default split.
	          Class localClass1 = Class.forName("android.telephony.MSimSmsManager");
	          if (localClass1 != null)
	          {
	            parts = msimDivideMessage(content);
	            isSonyDualSim = true;
	          }
	        }
	        catch (Exception | Error localException2)
	        {
	          // MSimSmsManager is not available, fall back to Gemini and then to the default manager
	          try
	          {
	            Class localClass2 = Class.forName("android.telephony.gemini.GeminiSmsManager");
	            if (localClass2 != null)
	            {
	              parts = geminiDivideMessage(content);
	              isSamsungDualSim = true;
	            }
	          }
	          catch (Exception | Error localException3)
	          {
	            SmsManager smsManager = SmsManager.getDefault();
	            parts = smsManager.divideMessage(content);
	          }
	        }
	      }
	      //If single sim we can use the default SMS manager
	      else
	      {
	        SmsManager smsManager = SmsManager.getDefault();
	        parts = smsManager.divideMessage(content);
	      }
	    
	    // A null or empty split returns 6 and sends nothing; the pair itself keeps status 2 on
	    // this path.
	    if ((parts == null) || (parts.size() <= 0))
	    {
	      status = 6;
	      rateLimiter.release();
	    }
	    else {
	    	int size = parts.size();
		    ArrayList<PendingIntent> sentMultiPartPI = new ArrayList<>(size);
		    ArrayList<PendingIntent> deliveredtMultiPartPI = new ArrayList<>(size);
		//Pending intent creation
		        synchronized (this.lock)
		        {
		          // Set together under the lock so a callback never pairs a new messageId with an
		          // old statuses array.
		          this.sendingThread = Thread.currentThread();
		          this.statuses = new int[size];
		          this.messageId = UUID.randomUUID().toString();
		        }
		        try {
		        for (int i = 0; i < size; i++)
		        {
		          Intent intent = new Intent(this.context, SmsSentReceiver.class);
		          // The message id goes in the scheme-specific part and the part index in the
		          // fragment; the callbacks read them back with getSchemeSpecificPart and
		          // getFragment, so the third part reports fragment 2. Because the data differs
		          // per part, each PendingIntent is distinct even with request code 0 and the same
		          // receiver class.
		          intent.setData(Uri.fromParts("", this.messageId, Integer.toString(i)));
		          sentMultiPartPI.add(PendingIntent.getBroadcast(this.context, 0, intent, 0));
		        }
		        for (int i = 0; i < size; i++)
		        {
		          Intent intent = new Intent(this.context, SmsDeliveredReceiver.class);
		          // Every delivery intent carries its own part index, so each delivery report is
		          // recorded at the index of the part it belongs to.
		          intent.setData(Uri.fromParts("", this.messageId, Integer.toString(i)));
		          deliveredtMultiPartPI.add(PendingIntent.getBroadcast(this.context, 0, intent, 0));
		        }
		        } catch (RuntimeException | Error e) {
		          // Undoes the state set above so later callbacks are ignored, and releases the
		          // limiter before rethrowing, because the finally block further down is not
		          // reached from here.
		          synchronized (this.lock)
		          {
		            this.sendingThread = null;
		            this.statuses = null;
		            this.messageId = null;
		          }
		          rateLimiter.release();
		          throw e;
		        }
		        //Code varies according to the method
		        synchronized (this.lock)
		        {  
		          LogHelper.log("SMS", 1,"Time out for send  : "+timeOut);
	
		          // A timeOut of 0 or less posts nothing; the removal in finally uses the same
		          // test.
		          if (timeOut > 0L) {
		            SharedBackgroundHandler.getInstance().postDelayed(this.timeoutRunnable, timeOut);
		          }
		          try
		          {
		            // Sending happens while holding lock, so a quick sent report blocks in its
		            // callback until lock.wait releases the monitor and cannot notify before the
		            // sender waits.
		            if (TelephonyInfo.getInstance2(context).isDualSimStored()) {
		              if(PhoneNumberChecks.isLollipopOrLater()){
		            	  // False when no subscription id is found for the slot or a reflective
		            	  // step fails, and the default SmsManager then sends instead.
		            	  boolean sent =sendViaSubscriptionManager(this.context, phoneNumber, parts, sentMultiPartPI, deliveredtMultiPartPI,SIM);
		            	  LogHelper.log("SMS", 1,"send :: Lollipop send success : "+ sent);
		            	  if(!sent){
		            		SmsManager smsManager = SmsManager.getDefault();
		            		smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentMultiPartPI, deliveredtMultiPartPI);
		            	  }
		              }
		              else if (isSonyDualSim){
		                sendViaMSimSmsManager(this.context, phoneNumber, parts, sentMultiPartPI, deliveredtMultiPartPI,SIM);
		              }
		              else if(isSamsungDualSim){
		                sendViaGeminiSmsManager(this.context, phoneNumber, parts, sentMultiPartPI, deliveredtMultiPartPI,SIM ); 
		              }
		              else if (!(sendViaMultiSimSmsManager(this.context, phoneNumber, parts, sentMultiPartPI, deliveredtMultiPartPI,SIM))){
		                // Reached only when MultiSimSmsManager is missing or its send did not
		                // succeed; a false result here falls back to the default SmsManager.
		                boolean isSent = sendViaReflection(this.context, phoneNumber, parts, sentMultiPartPI, deliveredtMultiPartPI,SIM);
		                if(!isSent) {
		                  SmsManager smsManager = SmsManager.getDefault();
		                  smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentMultiPartPI, deliveredtMultiPartPI);
		              }
		            }
		          }
		          else {				                  
		            LogHelper.log("SMS", 1,"Single Sim device, send using default");
		              SmsManager smsManager = SmsManager.getDefault();
		              smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentMultiPartPI, deliveredtMultiPartPI);
		          }
		            LogHelper.log("SMS", 1,"Msgs sent :: waiting for processing");
		            
		            // One wait per part: each notify means one callback recorded a status. The
		            // loop stops on the first status other than 4, or when the status at the last
		            // index is 4; with 3 parts reported OK in order, the third wake sees
		            // lastStatusIndex 2 and sets 4.
		            int i =0;
		            for( i =0; i < size; i++) {
		                try
		                {
		                  // wait releases lock so the callbacks can enter, and regains it before
		                  // statuses is read.
		                  lock.wait();
		                  if (statuses[lastStatusIndex] != 4){
		                	  smsPair.setStatus(statuses[lastStatusIndex]);
		                	  break;
		                  }
		                  else if (lastStatusIndex == size - 1)
		                  {
		                	  smsPair.setStatus(statuses[lastStatusIndex]);
		                	  break;
		                  }
		                }
		                catch (InterruptedException localInterruptedException)
		                {
		                  // i counts completed waits, so 0 means the interrupt came before any
		                  // part reported.
		                  if(i == 0)
		                	  smsPair.setStatus(0);
		                  else
		                	  smsPair.setStatus(3);

		                  break;
		                }               
		              }	 
		          // Still 2 means every wait saw a 4 that was not at the last index, so the send
		          // counts as 4 and the PendingIntents stay live. Any other status cancels every
		          // sent and delivery PendingIntent, so reports still to come for this message are
		          // not broadcast.
		          if (smsPair.getStatus() == 2)
		            smsPair.setStatus(4);
		          else{
			          for (int j = 0; j < size; j++)
			          {
			        	  sentMultiPartPI.get(j).cancel();
			            deliveredtMultiPartPI.get(j).cancel();
		          }
	          }
	        }
        catch (Exception localException1)
        {
          // Any exception or error from the send paths, including the IllegalStateException
          // wrappers of the reflective senders, ends the send with 8.
          smsPair.setStatus(8);
          LogHelper.logException("SMS", 5, "Send Message error : " + localException1.getMessage(), localException1);
        }
        catch (Error localError1)
        {
          smsPair.setStatus(8);
          LogHelper.logException("SMS", 5, "Send Message error : " + localError1.getMessage(), localError1);
        }
        finally
        {
          LogHelper.log("SMS",1, "_bWaitingForDelivery :: " + this.waitingForDelivery);
          // Clears a pending delivery wait so deliveryTimeoutRunnable cannot fire after the send
          // has ended.
          if (this.waitingForDelivery)
          {
            this.waitingForDelivery = false;
            SharedBackgroundHandler.getInstance().removeCallbacks(this.deliveryTimeoutRunnable);
          }
          // With messageId cleared, onSmsSent and onSmsDelivered ignore every later broadcast for
          // this message.
          this.sendingThread = null;
          this.statuses = null;
          this.messageId = null;
          if (timeOut > 0L)
            SharedBackgroundHandler.getInstance().removeCallbacks(this.timeoutRunnable);
        }
		        }
          // Reads the final status before releasing the limiter; reached only after parts were
          // split and the send path finished or failed.
          status = smsPair.getStatus();
          rateLimiter.release();
          LogHelper.log("SMS",1, "send message success : " + smsPair.getStatus());
		    }
	    }
	      }
	       
	    return status;
	  }
  
  
  /**
   * Maps the requested slot to a SIM with an IMSI: slot zero falls back to slot one when IMSI 1 is
   * blank, and slot one falls back to zero when IMSI 2 is blank. Any other slot value sends
   * nothing here.
   */
  private void sendViaMSimSmsManager(Context context, String number, ArrayList<String> msgs, ArrayList<PendingIntent> sentPIs, ArrayList<PendingIntent> deliveredPIs,int slot)
  {
    //Send using msimsmsmanager
    if (slot == TelephonyInfo.SLOT_ZERO){
      if (!PhoneNumberChecks.isBlank(TelephonyInfo.getInstance2(context).getImsi1())){
        LogHelper.log("SMS", 5, "Send Message-> isMSimSmsManager -> getSimIdentifier1");
        msimSendMultipartTextMessage(number, msgs, sentPIs, deliveredPIs, TelephonyInfo.SLOT_ZERO);
      }
      else {
        LogHelper.log("SMS", 5, "Send Message-> isMSimSmsManager -> getSimIdentifier1");
        msimSendMultipartTextMessage(number, msgs, sentPIs, deliveredPIs, TelephonyInfo.SLOT_ONE);
      }    
    }
    else if (slot == TelephonyInfo.SLOT_ONE){
      if (!PhoneNumberChecks.isBlank(TelephonyInfo.getInstance2(context).getImsi2())){
        LogHelper.log("SMS", 5, "Send Message-> isMSimSmsManager -> getSimIdentifier2");
        msimSendMultipartTextMessage(number, msgs, sentPIs, deliveredPIs, TelephonyInfo.SLOT_ONE);
      }
      else{
        LogHelper.log("SMS", 5, "Send Message-> isMSimSmsManager -> getSimIdentifier2");
        msimSendMultipartTextMessage(number, msgs, sentPIs, deliveredPIs, TelephonyInfo.SLOT_ZERO);
      }
    }

  }
  
  /**
   * Same slot choice as sendViaMSimSmsManager, through the static Gemini call whose slot argument
   * comes before the PendingIntent lists.
   */
  private void sendViaGeminiSmsManager(Context context, String number, ArrayList<String> msgs, ArrayList<PendingIntent> sentPIs, ArrayList<PendingIntent> deliveredPIs,int slot)
  {
    //Send using GeminiSmsManager
    if (slot == TelephonyInfo.SLOT_ZERO){
      if(!PhoneNumberChecks.isBlank(TelephonyInfo.getInstance2(context).getImsi1())){
        LogHelper.log("SMS", 5, "Send Message-> isGeminiSmsManager -> getSimIdentifier1");
        geminiSendMultipartTextMessage(number, msgs, TelephonyInfo.SLOT_ZERO, sentPIs, deliveredPIs);
      }
      else{
        LogHelper.log("SMS", 5, "Send Message-> isGeminiSmsManager -> getSimIdentifier1");
        geminiSendMultipartTextMessage(number, msgs, TelephonyInfo.SLOT_ONE, sentPIs, deliveredPIs);
      }
    }
    else if (slot == TelephonyInfo.SLOT_ONE){
      if(!PhoneNumberChecks.isBlank( TelephonyInfo.getInstance2(context).getImsi2())){
        LogHelper.log("SMS", 5, "Send Message-> isGeminiSmsManager -> getSimIdentifier2");
        geminiSendMultipartTextMessage(number, msgs, TelephonyInfo.SLOT_ONE, sentPIs, deliveredPIs);
      }
      else{
        LogHelper.log("SMS", 5, "Send Message-> isGeminiSmsManager -> getSimIdentifier2");
        geminiSendMultipartTextMessage(number, msgs, TelephonyInfo.SLOT_ZERO, sentPIs, deliveredPIs);
      }
    }
  }
  
  /**
   * True only when the first declared method whose text contains sendMultipartTextMessageExt can
   * be called with the seven-parameter signature below; false on no match or on any failure.
   */
  private boolean sendViaReflection(Context context, String number, ArrayList<String> msgs, ArrayList<PendingIntent> sentPIs, ArrayList<PendingIntent> deliveredPIs, int slot) {
    // Same blank-IMSI slot swap as the other senders; only slots zero and one are swapped.
    if (PhoneNumberChecks.isBlank(TelephonyInfo.getInstance2(context).getImsi1()) && slot == TelephonyInfo.SLOT_ZERO) 
    {
      slot = TelephonyInfo.SLOT_ONE;
    }
    else if (PhoneNumberChecks.isBlank(TelephonyInfo.getInstance2(context).getImsi2()) && slot == TelephonyInfo.SLOT_ONE) 
    {
      slot = TelephonyInfo.SLOT_ZERO;
    }
    LogHelper.log("SMS", 5, "Send Message-> !isMSimSmsManager -> !isGeminiSmsManager -> !getSimIdentifier1");
    
    SmsManager smsManager = SmsManager.getDefault();
    Class smsManagerClass = smsManager.getClass();
    Method[] methods = smsManagerClass.getDeclaredMethods();
    for (Method m: methods) {
      // toString matches the name anywhere in the signature text; getMethod then looks up the
      // exact public signature by that name.
      if(m.toString().contains(("sendMultipartTextMessageExt")))
      {
        Class[] arrayOfParams = {String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Bundle.class, int.class};

        try{ 
          smsManagerClass.getMethod(m.getName(), arrayOfParams).invoke(smsManager, number, null, msgs, sentPIs, deliveredPIs, null, slot);
          LogHelper.log("SMS", 1, "QhSmsManager.tryAlternative :: Sent");
          return true;
        } 
        catch (Exception e){
          e.printStackTrace();
        }
        catch (Error e) {
          e.printStackTrace();
        }
        // only the first matching method is tried
        break;
      }
    }
    return false;
  }
  
  /**
   * True only if the MultiSimSmsManager class exists, its getDefault(simID) yields a manager, and
   * that manager's five-argument sendMultipartTextMessage runs without throwing.
   */
  private boolean sendViaMultiSimSmsManager(Context context, String number, ArrayList<String> msgs, ArrayList<PendingIntent> sentPIs, ArrayList<PendingIntent> deliveredPIs, int simID) 
  {
	//Code for MultiSimSmsManager
    boolean isMultiSimSmsManager = false;
    boolean returnValue = false;

    // A missing class throws ClassNotFoundException, leaving the flag false and skipping the send.
    try{
      Class localClass = Class.forName("android.telephony.MultiSimSmsManager");
      if (localClass != null)
      {
        isMultiSimSmsManager = true;
      }
    }
    catch (Exception localException){}
    if (isMultiSimSmsManager)
    {
      if (PhoneNumberChecks.isBlank( TelephonyInfo.getInstance2(context).getImsi1()) && simID == TelephonyInfo.SLOT_ZERO) 
      {
        simID = TelephonyInfo.SLOT_ONE;
      }
      else if (PhoneNumberChecks.isBlank( TelephonyInfo.getInstance2(context).getImsi2()) && simID == TelephonyInfo.SLOT_ONE) 
      {
        simID = TelephonyInfo.SLOT_ZERO;
      }
      LogHelper.log("SMS", 1, "QhSmsManager.tryMultiSimSmsManager :: simID : "+simID);
      SmsManager smsManager;
      try {
        // multiSimDefault wraps reflective failures in IllegalStateException, caught here as a
        // RuntimeException.
        smsManager = multiSimDefault(simID);
      }
      catch (RuntimeException e) {
        LogHelper.logException("SMS", 1, "QhSmsManager.tryMultiSimSmsManager :: Exception " , e);
        return false;
      }
      Class smsManagerClass = smsManager.getClass();
      Method[] methods = smsManagerClass.getDeclaredMethods();

      for (int i=0;i< methods.length;i++) {
        try {
          // Stops at the first declared method whose text contains the name, whether the call
          // succeeds or throws.
          if(methods[i].toString().contains("sendMultipartTextMessage"))
          {
            Class[] arrayOfParams = {String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class}; 				              
            smsManagerClass.getMethod(methods[i].getName(), arrayOfParams).invoke(smsManager, number, null, msgs, sentPIs, deliveredPIs);
            returnValue = true;
            LogHelper.log("SMS", 1, "QhSmsManager.tryMultiSimSmsManager :: Sent");
            break;
          }
        }
        catch (Exception e){
          LogHelper.logException("SMS", 1, "QhSmsManager.tryMultiSimSmsManager :: Exception " , e);
          break;
        }
        catch (Error e) {
          LogHelper.logException("SMS", 1, "QhSmsManager.tryMultiSimSmsManager :: Exception " , e);
          break;
        }
      }
    }
    return returnValue;
	  
  }
  
  /**
   * Acts only while waitingForDelivery is set, so any other delivery report is dropped. Result
   * code -1 (Activity.RESULT_OK) records 4, anything else 8. For example, part 1's send maps to 8,
   * then its delivery report arrives with -1, so statuses[1] becomes 4 and the sender wakes and
   * carries on with the next part.
   */
  public void onSmsDelivered(Uri data, int resultCode)
  {
	//setting the delivery status and notifying other threads
    synchronized (this.lock)
    {
      int status = 8;
      // A null messageId means no send is active.
      if ((this.messageId != null) && (data.getSchemeSpecificPart().equals(this.messageId)))
      {
        String smsIndexStr = data.getFragment();
        try
        {
          int smsIndex = Integer.parseInt(smsIndexStr);
          // Out-of-range indexes and a non-numeric fragment are ignored without changing state.
          if ((smsIndex >= 0) && (smsIndex < this.statuses.length))
          {
            switch (resultCode)
            {
            case -1: 
              status = 4;
              break;
            }
              
            if(waitingForDelivery)
            {
              waitingForDelivery = false;
              SharedBackgroundHandler.getInstance().removeCallbacks(deliveryTimeoutRunnable);
              this.statuses[smsIndex] = status;
              this.lastStatusIndex = smsIndex;
              this.lock.notify();
            }
          }
        }
        catch (NumberFormatException ignored) {}
      }
    }
  }



  /**
   * Records the sent result for one part. Any status other than 8 notifies the sender at once. An
   * 8 instead arms a 10 second delivery wait without waking it, and a later delivery report,
   * another part's sent report or deliveryTimeoutRunnable wakes it.
   */
  public void onSmsSent(Uri data, int resultCode, int errorCode)
  {
	//recording the sent status and notifying the waiting sender
    synchronized (this.lock)
    {
      if ((this.messageId == null) || (!(data.getSchemeSpecificPart().equals(this.messageId)))){
        return;
      }

      String smsIndexStr = data.getFragment();
      try
      {
        int index = Integer.parseInt(smsIndexStr);
        if ((index >= 0) && (index < this.statuses.length))
        {
          int status = mapResultStatus(resultCode, errorCode);
          if (waitingForDelivery)
          {
            // an earlier part's failure is still pending, so that failure stands as the result
            waitingForDelivery = false;
            SharedBackgroundHandler.getInstance().removeCallbacks(this.deliveryTimeoutRunnable);
            this.statuses[index] = status;
            this.lock.notify();
            return;
          }
          this.statuses[index] = status;
          this.lastStatusIndex = index;
          if (status != 8) {
            this.lock.notify();
            waitingForDelivery = false;
          } 
          else{
            // on failure, wait a while for a delivery report before giving up
            SharedBackgroundHandler.getInstance().postDelayed(this.deliveryTimeoutRunnable, 10000L);
            waitingForDelivery = true;
          }
      }
    }
    catch (NumberFormatException ignored) {}
    }
  }

  /**
   * Generic failure and any code not listed give 8, radio off or no service give 7, null PDU gives
   * 6, and RESULT_OK gives 4; errorCode is only logged.
   */
  private int mapResultStatus(int resultCode, int errorCode)
  {
	int status = 8;
    LogHelper.log("SMS", 1, "getStatus : " + resultCode + " : " + errorCode);
    switch (resultCode)
    {
	    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	        LogHelper.log("SMS", 5, "Got generic failure error with code " + errorCode);
	        break;
	      case SmsManager.RESULT_ERROR_RADIO_OFF:
	      case SmsManager.RESULT_ERROR_NO_SERVICE:
	        status = 7;
	        break;
	      case SmsManager.RESULT_ERROR_NULL_PDU:
	        status = 6;
	        break;
	      case Activity.RESULT_OK:
	        status = 4;
	        break;
    }
    return status;
  }

  /**
   * Maps the slot to a subscription id through SubscriptionManager.getSubId and sends through the
   * SmsManager for the first id. Returns false when the id list is null or empty or a step throws
   * one of the four caught checked exceptions; other runtime exceptions from the send reach
   * sendMessage, which records 8.
   */
  private boolean sendViaSubscriptionManager(Context ctx, 
			String phoneNumber, 
			ArrayList<String> parts,
			ArrayList<PendingIntent> sentPI, 
			ArrayList<PendingIntent> deliveredPI, int simID) {
			    boolean sent = false;
				
			    if (PhoneNumberChecks.isBlank( TelephonyInfo.getInstance2(ctx).getImsi1()) && simID == TelephonyInfo.SLOT_ZERO) 
			    {
			      simID = TelephonyInfo.SLOT_ONE;
			    }
			    else if (PhoneNumberChecks.isBlank( TelephonyInfo.getInstance2(ctx).getImsi2()) && simID == TelephonyInfo.SLOT_ONE) 
			    {
			      simID = TelephonyInfo.SLOT_ZERO;
			    }

			    try {
						Class subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
						Class returnType = null;
						Method method  = null;
						try {
							
						    // The int form is tried first; if neither form exists, the second
						    // lookup throws and the outer catch returns false.
						    method = subscriptionManagerClass.getMethod("getSubId", int.class);
						    returnType = method.getReturnType();
						    
						} catch (NoSuchMethodException e) {
							
							method = subscriptionManagerClass.getMethod("getSubId", long.class);
							returnType = method.getReturnType();
						}

						// The branches differ only in the array type returned and in which
						// getSmsManager overload turns its first element into a manager.
						if(returnType.equals(long[].class)){
					        // invoke ignores the receiver argument for a static method and widens
					        // the int simID when the parameter is long.
					        long subIds[] = (long[])method.invoke(subscriptionManagerClass,simID);
								if (null == subIds || 0 == subIds.length) {
										LogHelper.log("SMS", 1,"Sub ids are null or empty");
										return false;
								}
								SmsManager mgr  = getSmsManager2(subIds[0]);
								mgr.sendMultipartTextMessage(phoneNumber, null, parts, sentPI, deliveredPI);
								LogHelper.log("SMS", 1,"Sent from long sim slot : "+simID);
						}
						else if (returnType.equals(int[].class)) {

							        int subIds[]= (int[])method.invoke(subscriptionManagerClass,simID);
								if (null == subIds || 0 == subIds.length) {
									LogHelper.log("SMS", 1,"Sub ids are null or empty");
									return false;
								}
								SmsManager mgr  = getSmsManager3(subIds[0]);
								mgr.sendMultipartTextMessage(phoneNumber, null, parts, sentPI, deliveredPI);
								LogHelper.log("SMS", 1,"Sent from int sim slot : "+simID);
						}
						// Reached when neither branch returned false, whichever return type was
						// found.
						sent=true;

			    }catch (NoSuchMethodException e) {
							    LogHelper.logException("SMS", 1,"sendSmsForLollipop", e);
			    } catch (ClassNotFoundException e) {
							  LogHelper.logException("SMS", 1,"sendSmsForLollipop", e);
			    } catch (InvocationTargetException e) {
							  LogHelper.logException("SMS", 1,"sendSmsForLollipop", e);
			    } catch (IllegalAccessException e) {
							  LogHelper.logException("SMS", 1,"sendSmsForLollipop", e);
			    }
				

			return sent;
	}

	/**
	 * Returns the manager from the first public method named getSmsManagerForSubscriptionId or
	 * getSmsManagerForSubscriber, called statically with the id; if neither exists the default
	 * manager is returned.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private  SmsManager getSmsManager2(long subscriptionID) throws IllegalAccessException, InvocationTargetException
	  {
	        LogHelper.log("SMS", 1, "getSmsManager(long)");
	        SmsManager smsManager = SmsManager.getDefault();
	        Method[] methods = smsManager.getClass().getMethods();
	        for(Method method : methods)
	        {
	          LogHelper.log("SMS", 1, "Method is : "+method);
	          if(method.getName().equals("getSmsManagerForSubscriptionId")) {
	              smsManager = (SmsManager)method.invoke(SmsManager.class, new Object[]{subscriptionID});
              LogHelper.log("SMS", 1,"getSmsManager :: found getSmsManagerForSubscriptionId");
	            break;
	          } 
	          else if(method.getName().equals("getSmsManagerForSubscriber")) {
	            smsManager = (SmsManager)method.invoke(SmsManager.class, new Object[]{subscriptionID});
	            LogHelper.log("SMS", 1, "getSmsManager :: found getSmsManagerForSubscriber");
	            break;
	          } 
	        }
	        
	      return smsManager;
  } 

	/**
	 * Same lookup as getSmsManager2, for an int subscription id.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private SmsManager getSmsManager3(int subscriptionID) throws IllegalAccessException, InvocationTargetException
	  {
		  LogHelper.log("SMS", 1, "getSmsManager(int)");
		  SmsManager smsManager = SmsManager.getDefault();
		  Method[] methods = smsManager.getClass().getMethods();
		  for(Method method : methods)
		  {
			  LogHelper.log("SMS", 1, "Method is : "+method);
			  if(method.getName().equals("getSmsManagerForSubscriptionId")) {
				  smsManager = (SmsManager)method.invoke(SmsManager.class, new Object[]{subscriptionID});
				  LogHelper.log("SMS", 1, "getSmsManager :: found getSmsManagerForSubscriptionId");
				  break;
			  } 
			  else if(method.getName().equals("getSmsManagerForSubscriber")) {
				  smsManager = (SmsManager)method.invoke(SmsManager.class, new Object[]{subscriptionID});
				  LogHelper.log("SMS", 1, "getSmsManager :: found getSmsManagerForSubscriber");
				  break;
			  }
		  }
		  return smsManager;
	  } 

  // The vendor dual-SIM managers (Sony MSimSmsManager, MediaTek/Samsung GeminiSmsManager, and
  // MultiSimSmsManager) exist only in those vendors' frameworks, so they are reached by
  // reflection; on other phones the Class.forName probes above fail first.

  private static ArrayList<String> msimDivideMessage(String content) throws ReflectiveOperationException
  {
    // MSimSmsManager is used through its getDefault instance, while GeminiSmsManager below is
    // called statically.
    Object manager = Class.forName("android.telephony.MSimSmsManager").getMethod("getDefault").invoke(null);
    @SuppressWarnings("unchecked")
    ArrayList<String> parts = (ArrayList<String>) manager.getClass().getMethod("divideMessage", String.class).invoke(manager, content);
    return parts;
  }

  private static ArrayList<String> geminiDivideMessage(String content) throws ReflectiveOperationException
  {
    @SuppressWarnings("unchecked")
    ArrayList<String> parts = (ArrayList<String>) Class.forName("android.telephony.gemini.GeminiSmsManager")
        .getMethod("divideMessage", String.class).invoke(null, content);
    return parts;
  }

  /**
   * Any reflective failure, including an exception from the send itself wrapped as
   * InvocationTargetException, becomes IllegalStateException, which sendMessage turns into status
   * 8.
   */
  private static void msimSendMultipartTextMessage(String number, ArrayList<String> msgs,
      ArrayList<PendingIntent> sentPIs, ArrayList<PendingIntent> deliveredPIs, int slot)
  {
    try
    {
      Object manager = Class.forName("android.telephony.MSimSmsManager").getMethod("getDefault").invoke(null);
      manager.getClass().getMethod("sendMultipartTextMessage", String.class, String.class, ArrayList.class,
          ArrayList.class, ArrayList.class, int.class).invoke(manager, number, null, msgs, sentPIs, deliveredPIs, slot);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("MSimSmsManager send failed", e);
    }
  }

  /**
   * Same error handling as msimSendMultipartTextMessage.
   */
  private static void geminiSendMultipartTextMessage(String number, ArrayList<String> msgs, int slot,
      ArrayList<PendingIntent> sentPIs, ArrayList<PendingIntent> deliveredPIs)
  {
    try
    {
      Class.forName("android.telephony.gemini.GeminiSmsManager").getMethod("sendMultipartTextMessageGemini",
          String.class, String.class, ArrayList.class, int.class, ArrayList.class, ArrayList.class)
          .invoke(null, number, null, msgs, slot, sentPIs, deliveredPIs);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("GeminiSmsManager send failed", e);
    }
  }

  /**
   * Throws IllegalStateException when the class or its static getDefault(int) is unavailable;
   * sendViaMultiSimSmsManager catches it and returns false.
   */
  private static SmsManager multiSimDefault(int simId)
  {
    try
    {
      return (SmsManager) Class.forName("android.telephony.MultiSimSmsManager").getMethod("getDefault", int.class)
          .invoke(null, simId);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("MultiSimSmsManager not usable", e);
    }
  }

  /**
   * Static, so it can be created without an enclosing instance; it reaches the waiting sender only
   * through getInstance.
   */
  public static class SmsSentReceiver extends BroadcastReceiver
  {
    private String errorCodeKey = "errorCode";


    @Override
    public void onReceive(Context context, Intent intent)
    {
      int errorCode = 0;
      LogHelper.log("SMS", 1, "sms sent");
      try{
        // A missing extra yields 0.
        errorCode = intent.getIntExtra(this.errorCodeKey, 0);
      }
      catch(Exception e){
        LogHelper.log("SMS", 5, "SmsSentReceiver could not get error code " + e.toString());
      }
      // getResultCode is the result set for this broadcast, such as RESULT_OK or an SmsManager
      // error code, which mapResultStatus turns into a status.
      QhSmsManager.getInstance(context).onSmsSent(intent.getData(), getResultCode(),errorCode );
    }
  }

  public static class SmsDeliveredReceiver extends BroadcastReceiver
  {

    @Override
    public void onReceive(Context context, Intent intent)
    {
      LogHelper.log("SMS", 1, "sms delivered");
      // onSmsDelivered uses this report only while a part whose send mapped to 8 is awaiting
      // delivery.
      QhSmsManager.getInstance(context).onSmsDelivered(intent.getData(), getResultCode());
    }
  }
}
