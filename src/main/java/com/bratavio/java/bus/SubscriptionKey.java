/*
 * Pairs a handler with an int. hashCode comes from the handler alone, and equals also accepts the
 * bare handler, so a key compares equal to its own handler.
 */
package com.bratavio.java.bus;

class SubscriptionKey {

	Handler2 handler;
	int hash;

	SubscriptionKey(Handler2 handler, int hash) {
		this.handler = handler;
		this.hash = hash;
	}	
		
    @Override
    public int hashCode() {
        return this.handler.hashCode();
    }
        
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = super.equals(obj);
        if (isEqual == true) {
       	    return isEqual;
        }
        isEqual = this.handler.equals(obj);
        return isEqual;
    }		
		
}
