package com.bratavio.platform.scan.antivirus.progress;

import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ScanCallback2;
import com.bratavio.sdk.antivirus.UpdateEvent;

public class UpdateProgress implements ScanCallback2{
	
	private int progress;
	private UpdateEvent result;
	private Object lock;
	
	public UpdateProgress(){
		lock = new Object();
	}
	
	public boolean isUpdateRunning(){
		return AntivirusSdk.isUpdateRunning();
	}
	/**
	 * The listener is registered while lock is held. onResult must take the same lock to notify,
	 * so its notifyAll cannot run until wait() has released the lock. An interrupt returns early
	 * with result possibly null, the listener removed and the interrupt status restored.
	 */
	public void await(){
		synchronized(lock){
		
		
		try{
			result = null;
			AntivirusSdk.addUpdateListener(this);		
			// startUpdate() is false when one already runs or none can start;
			// isUpdateRunning() tells whether one runs, whose result also comes here.
			boolean started = AntivirusSdk.startUpdate();
			while(result == null && (started || AntivirusSdk.isUpdateRunning())){
				lock.wait();
			}
			if(result == null){
				AntivirusSdk.removeUpdateListener(this);
			}
		} catch(InterruptedException e){
			AntivirusSdk.removeUpdateListener(this);
			Thread.currentThread().interrupt();
		}
		}
	}
	public void resetProgress(){
		progress = 0;
	}
	public int getProgress(){
		return progress;
	}
	public UpdateEvent getResult(){
		return result;
	}
	
	@Override
	public void onFinished() {
		progress=0;
		result=null;
		
	}
	
	/*
	 * Receives the scan progress as a percentage from 0-100
	*/ 
	@Override
	public void onCode(int arg0) {
		progress = (arg0 * 100) / 100;
		
	}

	// called when scan is complete
	@Override
	public void onResult(Object arg0) {
		// Stored before notifyAll so the thread waking in await() sees it.
		result = (UpdateEvent) arg0;
		synchronized(lock){
			lock.notifyAll();
		}
		AntivirusSdk.removeUpdateListener(this);
		
	}
	
	

	

}
