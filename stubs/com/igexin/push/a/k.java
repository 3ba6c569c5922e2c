// Stand-in for the push SDK's settings holder com.igexin.push.a.k: the static settings that
// com.igexin.push.a.a saves to and loads from the config table (null until set or loaded).
package com.igexin.push.a;

import com.igexin.push.core.bean.Entries;

public class k {
	public static Integer e, f, h, i;
	public static Long g, t;
	public static Boolean j, k, l, m, n, o, p, q, r, s, u, v, w, A;
	/** the stored file entries (config id 20) */
	public static Entries x;
	public static String y, z;
}
