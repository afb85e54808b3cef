/*
 * Turns a vCard property into an instant-messaging entry, using the first PROVIDER=name parameter
 * it finds. The name is compared case-insensitively with the values of VCardContact.imTypeNames.
 * On a match, that entry's integer key becomes the type code. Otherwise "-1" is used, with the
 * provider name as a custom label. Without a PROVIDER parameter nothing is added.
 */
package com.bratavio.lib.vcard;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

class ProviderHandler implements PropertyHandler {
	final VCardContact target;

	ProviderHandler(VCardContact target) {
		this.target = target;
	}
	
	@Override
	public void handle(String name, Vector<String> params, String value) {
		for (String param: params) {
			String[] keyValue = param.split("=");
			if (keyValue.length>1) {
				if (keyValue[0].equalsIgnoreCase("PROVIDER")) {
					Iterator keyI = VCardContact.imTypeNames.entrySet().iterator();
					
					boolean found = false;
					String xType = null;
					
					while (keyI.hasNext()) {
						Map.Entry pair = (Map.Entry) keyI.next();
						
						String tag = (String) pair.getValue();
						if (keyValue[1].equalsIgnoreCase(tag)) {
							xType = Integer.toString((Integer) pair.getKey());
							found = true;
							break;
						}
					}
					
					String name2 = null;
					if (!found) {
						xType = "-1";
						name2 = keyValue[1];
					}

					target.addIm(value, xType, name2);
					return;
				}
			}
		}
	}
}
