package com.bratavio.platform.utils;

import android.widget.Toast;

import com.bratavio.java.codec.RequestCodecSix;
import com.bratavio.java.bus.Handler2;
import com.bratavio.platform.ApplicationManager;

/** 
 * Singleton handler registered with the application manager
 */
public class CallbackHolder implements Handler2{

    /** Singleton instance */
	private static final CallbackHolder INSTANCE=new CallbackHolder();

    /** Private constructor */
	private CallbackHolder(){
	}

    /** Returns the singleton instance
     * @return The singleton instance
     */
	public static CallbackHolder getInstance(){
		return INSTANCE;
	}
	
	//-------------------------------------------------------------------------
	
    /** 
     * Registers this holder with the application manager
     */
	public void start() {
		// Subscribes to target 14, where PackageVerifier posts the integrity result (event 80);
		// stop() unsubscribes.
		ApplicationManager.getInstance().addNotifier(14, this, 0);
	}
	//-------------------------------------------------------------------------

	@Override
	public int handle(int type, Object data) {
		int status=1;
		switch(type){
			case 80:
				// A null or non-Boolean payload counts as false, so it takes the toast branch.
				final boolean isRealDevice = (data instanceof Boolean) ? (Boolean)data : false;
				if(isRealDevice){
					// Only a true payload schedules stop() through NotifierTask, 1000 ms later on
					// the background looper.
					BackgroundHandler.newLooper().postDelayed(new NotifierTask(this),1000);
				}
				else{
    				String message=RequestCodecSix.decodeString("E59080E6A080E6A480E78C80E28080E6A480E78C80E28080E6B880E6BC80E79080E28080E68480E28080E69C80E69480E6B880E79480E6A480E6B880E69480E28080E68C80E6BC80E78080E7A480E2B880");
    				final int duration=Toast.LENGTH_LONG;
    				UiUtils.showToast(message,duration);
    				// The toast is requested first, and the ComponentDisabler follows 200 ms
    				// later.
    				BackgroundHandler.newLooper().postDelayed(new ComponentDisabler(this),200);
				}
				break;
			default:
				// Any type other than 80 returns 3. Type 80 returns 1 on either branch.
				status=3;
				break;
		}
		return status;
	}

	//-------------------------------------------------------------------------
	
    /**
     * Unregisters this holder from the application manager
     */
	public void stop() {
		ApplicationManager.getInstance().removeNotifier(14, this, 0);
	}
}
