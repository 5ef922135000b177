// Stand-in for the Mindray ECG patch SDK (not served by any registry): the patch's arrhythmia results.
package com.mindray.ecgpatch;

/** One field per arrhythmia class, each a comma-separated list of times; null while the patch found none. */
public class ArrResult {
	public static String zs;// 噪声
	public static String jdxdgh;// 极度心动过缓
	public static String jdxdgs;// 极度心动过速
	public static String xzzht;// 心脏暂停
	public static String shshxxdgh;// 室上性心动过缓
	public static String shshxxdgs;// 室上性心动过速
	public static String fch;// 房颤
	public static String shsh;// 室速
	public static String shch;// 室颤
	public static String tb;// 停搏
	public static String qtyc;// 其他异常
	public static String zhchxb;// 正常心搏
}
