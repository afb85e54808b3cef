/*
 * Callback receiving one parsed vCard property as a name, its parameter list and its value.
 */
package com.bratavio.lib.vcard;

import java.util.Vector;

interface PropertyHandler
{
	void handle(String propertyName, Vector<String> propertyParams, String propertyValue);
}
