/*
 * Holds one row of lock data: a name, a numeric status, a mutable count and an IntruderRecord.
 * Only count can change after construction, and isActive treats status 1 as active and every other
 * value as inactive.
 */
package com.lansavik.module.applock.model;

import com.lansavik.module.applock.intruder.IntruderRecord;

public class LockItem {
    private int status;
    private String name;
    private int count;
    private IntruderRecord info;

    public LockItem(String name, int status, int count, IntruderRecord info) {
        this.name = name;
        this.status = status;
        this.count = count;
        this.info = info;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public IntruderRecord getInfo() {
        return info;
    }

    public boolean isActive() {
        return status == 1;
    }
}
