package com.bratavio.platform.optimization.ui.cards;

/**
 * Defers dispatcher.processEvent(code, payload) to whichever thread runs this; all three values
 * are fixed at construction.
 */
class CallbackRunnable implements Runnable {


    final int code;
    final Object payload;
    final DeviceAwesomeCard dispatcher;

    CallbackRunnable(DeviceAwesomeCard dispatcher, int code, Object payload) {

        this.dispatcher = dispatcher;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public void run() {
        dispatcher.processEvent(code, payload);
    }
}
