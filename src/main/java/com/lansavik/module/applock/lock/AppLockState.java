package com.lansavik.module.applock.lock;

/**
 * State of one locked switch: status 1 lock on next change, 0 lock showing, -1 unlocked (time
 * stamped), -2 inside the delay window; switchState 0 watch, 1 user turned it off, 2 user turned it
 * on, 3 let the next change pass.
 */
public class AppLockState {
    public boolean enabled;
    public int status;
    public long time;
    public int switchState;
}
