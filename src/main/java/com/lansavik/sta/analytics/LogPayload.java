/*
 * Gson-mapped pair of a sequence number and entries keyed by long, under short JSON names.
 */
package com.lansavik.sta.analytics;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

public class LogPayload {
	@SerializedName("fb")
	public long				sequence;
	@SerializedName("gg")
	public Hashtable<Long, LogEntry>	entries;
}
