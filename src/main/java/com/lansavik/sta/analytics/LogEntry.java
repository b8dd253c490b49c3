/*
 * Serializable record of one event; StatsManager.log fills it, and rowId later names its stored
 * row for deleteLogs.
 */
package com.lansavik.sta.analytics;

import java.io.Serializable;
import java.util.Map;

public class LogEntry implements Serializable {
    public long rowId;
    public long timestamp;
    public int priority;

    public int code;
    /** 事件大类 */
    public String logType;
    /** 子分类 */
    public String subType;
    public String tag;
    /** 事件内容 */
    public String content;
    public Map<String, String> extras;
}
