/*
 * Plain holder pairing a group id with an icon string; both fields are public and can be
 * reassigned.
 */
package com.ralnetra.android.maptox.models;

public class PinGroup {
	public int groupId;
	public String icon;
	
	public PinGroup(int c_groupId, String c_icon) {
		groupId = c_groupId;
		icon = c_icon;
	}
}
