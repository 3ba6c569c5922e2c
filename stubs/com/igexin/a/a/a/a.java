// Stand-in for the push SDK's cipher com.igexin.a.a.a.a, not rebuilt: a(data, key) returns the bytes
// as they are.
package com.igexin.a.a.a;

public class a {
	public static byte[] a(byte[] data, String key) {
		return data;
	}
}
