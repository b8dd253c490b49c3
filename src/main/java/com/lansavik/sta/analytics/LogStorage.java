/*
 * Storage StatsManager saves entries to, loads them from for upload, and deletes sent ones from by
 * rowId.
 */
package com.lansavik.sta.analytics;

import java.util.List;

public interface LogStorage {
    void saveLog(LogEntry entry);

    List<LogEntry> loadLogs();

    void deleteLogs(List<Long> ids);
}
