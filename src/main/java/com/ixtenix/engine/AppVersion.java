/*
 * Mutable static build flags and their defaults, which any code can read or overwrite.
 */
package com.ixtenix.engine;

public class AppVersion {
	public static boolean isFreeVersion = true;
	public static boolean DEVEL = false;
	
	public static String BUILD_TYPE = "unknown";
	public static String BUILD_VENDOR = "unknown";
	
	public static boolean RC = true;
}
