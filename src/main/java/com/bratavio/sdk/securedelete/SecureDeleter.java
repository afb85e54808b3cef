package com.bratavio.sdk.securedelete;

import android.content.Context;

/**
 * Public entry point; every call is handed to one SecureDeleteEngine.
 */
public class SecureDeleter
{
    private SecureDeleteEngine engine;
    
    // singleton instance
    private static SecureDeleter instance;
    
    
    /**
     * single instance of SecureDeleter.
     * 
     * @param context application context
     */
    private SecureDeleter(Context context)
    {
        engine = new SecureDeleteEngine(context);
    }
    
    
    /**
     * returns singleton instance of secure delete
     * 
     */
    public static SecureDeleter getInstance(Context context)
    {
        if(instance == null)
            instance = new SecureDeleter(context.getApplicationContext());
        return instance;
    }
    
    
    /**
     * returns delete config
     * 
     */
    public DeleteOptions getConfig()
    {
        return engine.getOptions();
    }
    
    
    /**
     * sets delete options on the secure delete engine.
     * 
     * @param options delete config
     */
    public void setConfig(DeleteOptions options)
    {
        engine.setOptions(options);
    }
    
    
    /**
     * start delete engine delete.
     * 
    */
    public void start()
    {
        engine.start();
    }
    
    
    /**
     * add listener to get status back.
     *
     * @param listener delete status listener
     */
    public void addListener(SecureDeleteListener listener)
    {
        engine.addListener(listener);
    }
    
    
    /**
     * remove listener from delete status back.
     * 
     * @param listener delete status listener
     */
    public void removeListener(SecureDeleteListener listener) {
        engine.removeListener(listener);
    }
    
    
    /**
     * returns Secure delete result.
     * 
     */
    public SecureDeleteStatus getResult() {
        return engine.getStatus();
    }
    
	
	/**
	 * reset Secure Delete
	 */
	public void reset() {
		engine.reset();
	}

	/**
	 * Stops the deletion
	 * @param forced flag
	 */
	public void stop(boolean forced) {
		engine.stop(forced);
	}
}
