package com.pritavex.nat.sdk;

/** Enumeration to provide a framework for defining the degree
 *   of information that will be collected about an object.
 *  This enumeration class can be utilized as the basis for
 *  creating an integer flags values that contain a high degree
 *  of flexibility for developers
 */
public enum TTObjectFieldFlags {

	/**
	 * Each value is a distinct bit so flags can be OR-ed into one int, for example Device | WiFi =
	 * 1 | 4 = 5. A new constant needs the next unused power of two, 32.
	 */
	TTObjectDevice(1),
	TTObjectConnection(2),
	TTObjectWiFi(4),
	TTObjectCellular(8),
	TTObjectLocation(16)
	;
	
	int intValue =0x00;
	TTObjectFieldFlags(int binValue)
	{
		this.intValue = binValue;
	}
	public int getValue()
	{
		return this.intValue;
	}

}
