/*
 * A thread subclass whose run method returns at once without doing any work.
 */
package com.bratavio.java.license;

class IdleThread extends Thread {
    @Override
    public void run() {
    }    
}
