package com.bratavio.cloudscan.util;

public class CharShifter {

	private byte[] buffer;

	// Subtracts firstShift from even positions and otherShifts from odd ones, leaving the last byte unchanged
	public String shiftString(String inputString, int firstShift, int otherShifts)
	{
	    int i;
		String shiftedString = null;
		
		buffer = inputString.getBytes();
		
		for (i = 0; i < buffer.length - 1; i++)
	    {
	        if ((i%2) == 0)
	            buffer[i] -= firstShift;
	        else
	            buffer[i] -= otherShifts;
	    }
	 
		shiftedString = new String(buffer);
	    return shiftedString;
	}
	
	public byte[] shiftBytes(byte[] inputBytes, int firstShift, int otherShifts) {

		int i;

		for (i = 0; i < inputBytes.length - 1; i++) {
			if ((i % 2) == 0)
				inputBytes[i] -= firstShift;
			else
				inputBytes[i] -= otherShifts;
		}

		return inputBytes;
	}
}
