/*
 * Empty final class that declares no fields or methods of its own.
 */
package com.bratavio.platform.cleancachewidget;

public final class CleanCacheWidgetUtil 
{
}
