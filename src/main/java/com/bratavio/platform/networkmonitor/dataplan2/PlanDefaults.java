/*
 * Declares a package-private class whose only member is an empty constructor.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

class PlanDefaults {
    PlanDefaults() {
    }
}
