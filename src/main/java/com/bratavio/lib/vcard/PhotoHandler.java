package com.bratavio.lib.vcard;

import java.util.Vector;

class PhotoHandler implements PropertyHandler {
	final VCardContact target;

	PhotoHandler(VCardContact target) {
		this.target = target;
	}
	
	@Override
	public void handle(String name, Vector<String> params, String value) {
		// each char of the value holds one byte of the photo
		target.photo = new byte[value.length()];
		// The cast keeps only the low eight bits of each char, so chars above 255 are truncated.
		for (int i=0; i < target.photo.length; i++)
			target.photo[i] = (byte) value.charAt(i);
	}
}
