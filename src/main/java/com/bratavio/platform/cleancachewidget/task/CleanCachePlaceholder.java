/*
 * Package-private empty class that declares no fields, constructors or methods.
 */
package com.bratavio.platform.cleancachewidget.task;

class CleanCachePlaceholder {

}
