package com.bratavio.sdk.securedelete;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

class SecureDeleteEngine {

    DeleteOptions options;
    SecureDeleteStatus status;

    Context context;

    private Set<SecureDeleteListener> listeners;
    private SecureDeleteThread thread;

    /**
     * Create an instance of the secure delete engine.
     * The instance created will be in the idle state and requires additional method calls to perform the actual delete operation
     * @param context The context to use
     */
    SecureDeleteEngine(Context context) {
        this.context = context.getApplicationContext();
        this.options = new SecureDeleteConfigBuilder().build();
        listeners = new HashSet<SecureDeleteListener>();
        status = new SecureDeleteStatus();
    }

    /**
     * Get the secure delete configuration
     */
    DeleteOptions getOptions() {
        return options;
    }

    /**
     * Set the secure delete configuration
     * @param options The options created by {@link SecureDeleteConfigBuilder}
     */
    void setOptions(DeleteOptions options) {
        if(!isIdle()) {
            throw new IllegalStateException("Cannot change configuration after starting deletion");
        }
        this.options = options;
    }

    /**
     * Start the secure delete operation
     */
    void start() {
        if(!isIdle()) {
            throw new IllegalStateException("Cannot start Deletion if status is not idle. Call reset to clear previous operation and try again");
        }

        thread = new SecureDeleteThread(this);
        thread.start();

        thread.initHandler();

        status.currentState = 2; // running

        // contact
        if(options.hasFlag(1)) {
            thread.sendMessage(1);
        }
        // calendar
        if(options.hasFlag(2)) {
            thread.sendMessage(2);
        }
        // messages
        if(options.hasFlag(4)) {
            thread.sendMessage(4);
        }
        // sdcard
        if(options.hasFlag(8)) {
            thread.sendMessage(8);
        }
        // sim data
        if(options.hasFlag(16)) {
            thread.sendMessage(16);
        }
        // personal data
        if(options.hasFlag(32)) {
            thread.sendMessage(32);
        }


    }

    private boolean isIdle() {
        return status.currentState == 1;
    }

    /**
     * Register a new listener for receiving status of each categories
     */
    void addListener(SecureDeleteListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a previously registered listener
     */
    void removeListener(SecureDeleteListener listener) {
        listeners.remove(listener);
    }

    SecureDeleteStatus getStatus() {
        return status;
    }

    void reset() {
        status = new SecureDeleteStatus();
        options = new SecureDeleteConfigBuilder().build();
        
        if(thread != null){
        	thread.quit();
        	thread.interrupt();
        	thread = null;
        }        
    }

    void stop(boolean forced) {
        // status.sdcard is replaced only when the SD card wipe returns, so it is never 2 while it runs
        boolean sdcardRunning = status.sdcard.state != 4;
        status.currentState = 3; // stopped
        status.operationSuccessful  = false;
        if(forced) {
	        // Every category that is not complete (4) is marked as stopped (3)
	        if(status.contact.state != 4) {
                status.contact.progress = 2;
	            status.contact.state = 3;
	            notifyCategoryStateChanged(1, status.contact);
	        }
	        if(status.calendar.state != 4) {
                status.calendar.progress = 2;
	            status.calendar.state = 3;
	            notifyCategoryStateChanged(2, status.calendar);
	        }
	        if(status.messages.state != 4) {
                status.messages.progress = 2;
	            status.messages.state = 3;
	            notifyCategoryStateChanged(4, status.messages);
	        }
	        if(status.sdcard.state != 4) {
                status.sdcard.progress = 2;
	            status.sdcard.state = 3;
	            notifyCategoryStateChanged(8, status.sdcard);
	        }
	        if(status.simData.state != 4) {
                status.simData.progress = 2;
	            status.simData.state = 3;
	            notifyCategoryStateChanged(16, status.simData);
	        }
	        if(status.personalData.state != 4) {
                status.personalData.progress = 2;
	            status.personalData.state = 3;
	            notifyCategoryStateChanged(32, status.personalData);
	        }
	        notifyComplete();
        }

        // SD card deletion still running
        if(options.hasFlag(8) && sdcardRunning) {
            FileDeleterThreadPool.getInstance().reset();
            SecureDeleteQueue.getInstance().reset(0);
        }

    }

    final void notifyCategoryProgress(int category, WipeResult status) {
        if(listeners != null) {
            for(SecureDeleteListener listener: listeners) {
                listener.onCategoryProgress(category, status);
            }
        }
    }

    final void notifyCategoryStateChanged(int category, WipeResult status) {
        if(listeners != null) {
            for(SecureDeleteListener listener: listeners) {
                listener.onCategoryStateChanged(category, status);
            }
        }
    }

    final void notifyComplete() {
        // running becomes complete
        if(status.currentState == 2) {
            status.currentState = 4;
        }
    	if(listeners != null) {
            for (SecureDeleteListener listener : listeners) {
                listener.onDeletionComplete(this.status);
            }
        }
    }  
}
