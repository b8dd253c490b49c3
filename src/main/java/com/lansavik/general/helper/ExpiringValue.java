/*
 * Holds a value that getValue returns only until ttlMillis have passed since the last setValue;
 * after that it returns null and drops the reference.
 */
package com.lansavik.general.helper;

/**
 * 带失效时间的值
 * 
 */
public class ExpiringValue<T> {

    private long timestamp = 0;
    private final long ttlMillis;
    private T value;

    /**
     * 
     * @param ttlMillis
     *            time to live in ms, <=0 falls back to 1000
     */
    public ExpiringValue(long ttlMillis) {
        if (ttlMillis <= 0)
            ttlMillis = 1000;
        this.ttlMillis = ttlMillis;
    }

    /**
     * 查询剩余生存时间
     */
    public long remainingMillis() {
        long now = System.currentTimeMillis();
        // Before any setValue, timestamp is 0, so the result is negative and the value counts as
        // expired. Example: with a TTL of 5000, a value set at T and read at T+2000 has 3000 left.
        long t = timestamp + ttlMillis - now;
        if (t < 0)
            t = 0;
        return t;
    }

    public void setValue(T value) {
        this.value = value;
        timestamp = System.currentTimeMillis();
    }

    public T getValue() {
        T result = null;
        if (remainingMillis() > 0) // 未失效
            result = value;
        else {
            // Releasing the expired value means this holder no longer keeps it reachable.
            if (value != null)
                value = null;
        }
        return result;
    }
}
