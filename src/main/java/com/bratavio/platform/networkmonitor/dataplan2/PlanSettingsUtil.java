/*
 * Package-private class that declares no fields, constructors or methods.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

class PlanSettingsUtil {
}
