// Stand-in for the push SDK's state holder com.igexin.push.core.g: the cipher key D, the SDK version
// the stored data come from P, and the directory of the SDK's cached files ag.
package com.igexin.push.core;

public class g {
	public static String D;
	public static String P;
	public static String ag;
}
