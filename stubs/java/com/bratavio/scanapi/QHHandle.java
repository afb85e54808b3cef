package com.bratavio.scanapi;

/**
 * Stand-in for the JNI handle class of the native scan engine (libscanapi.so, not shipped).
 * A handle holds the Java object the stand-in engine keeps for an open engine or file.
 */
public class QHHandle {
    Object value;
}
