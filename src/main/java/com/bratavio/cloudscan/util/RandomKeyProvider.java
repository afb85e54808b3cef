package com.bratavio.cloudscan.util;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.spec.SecretKeySpec;

public class RandomKeyProvider {

	private final String	algorithm			= new String("FKS");

	private CharShifter shifter;

	public RandomKeyProvider() {
		shifter = new CharShifter();
	}

	public Key getKey() {
		byte[] keyBytes = new byte[8];
		new SecureRandom().nextBytes(keyBytes);
		// key material is 8 random bytes
		Key key = new SecretKeySpec(keyBytes, shifter.shiftString("FKS",5 ,6));

		return key;
	}

	private String buildKeyText() {
		int count = shifter.shiftString(new String("DGFIHKJMLONQPSRUTWVYX[Z]\\_TZLHNMHFL"), 3, 5).length();
		String sysTime = Long.toString(System.nanoTime());
		sysTime = sysTime.substring(sysTime.length() - 6, sysTime.length());
		Random randm = new SecureRandom();

		return "Q" + (char) (122 - randm.nextInt(25)) + shifter.shiftString(new String("DGFIHKJMLONQPSRUTWVYX[Z]\\_TZLHNMHFL"), 3, 5).charAt(randm.nextInt(count)) + sysTime.substring(2, 6) + shifter.shiftString(new String("DGFIHKJMLONQPSRUTWVYX[Z]\\_TZLHNMHFL"), 3, 5).charAt(randm.nextInt(count)) + shifter.shiftString(new String("DGFIHKJMLONQPSRUTWVYX[Z]\\_TZLHNMHFL"), 3, 5).charAt(randm.nextInt(count));
	}

}
