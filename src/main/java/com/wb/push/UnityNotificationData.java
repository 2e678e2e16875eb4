package com.wb.push;

/**
 * The fields of a UnityNotification that a scheduled alarm copies into its broadcast.
 */
public class UnityNotificationData {
	public String contentTitle;
	public String contentText;
	public int mIconResourceId;
	public long[] vibrate;
	/**
	 * Light colour as ARGB; the tests use 0xff00ff00, opaque green.
	 */
	public int argb;
	public int onMs;
	public int offMs;
	public boolean sticky;
}
