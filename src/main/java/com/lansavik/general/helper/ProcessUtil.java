/*
 * Finds a process name by reading the kernel's /proc/<pid>/cmdline file, either for the current
 * process or for a given pid.
 */
package com.lansavik.general.helper;

import z.hol.utils.io.StreamUtils;

import java.io.File;
import java.io.IOException;

public class ProcessUtil {

    public static String getCurrentProcessName() {
        String processName = null;
        int pid = android.os.Process.myPid();
        processName = getProcessName(pid);
        return processName;
    }

    public static String getProcessName(int pid) {
        String processName = null;
        // cmdline holds NUL-separated arguments; trim() removes characters at or below space, so
        // leading and trailing NULs go, but NULs between arguments stay.
        String path = "/proc/" + pid + "/cmdline";
        File file = new File(path);
        try {
            processName = StreamUtils.readFile(file, 0, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null when the file can't be read.
        if (processName != null) {
            processName = processName.trim();
        }
        return processName;
    }
}
