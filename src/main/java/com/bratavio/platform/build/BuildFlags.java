/*
 * Holds a debug switch that a static initializer always sets to false.
 */
package com.bratavio.platform.build;

/**
 * The build flags class.
 */
public final class BuildFlags
{

        public static final boolean DEBUG_ENABLED;

        static
        {
            DEBUG_ENABLED = false;
        }

}
