package com.bratavio.lib.network;

public interface NetworkConstants {

    /**
     * Constants for different types of network Connections
     */


    public final static String NETWORK_TYPES[] = {"NETWORK_MOBILE",
            "NETWORK_WIFI"};


}
