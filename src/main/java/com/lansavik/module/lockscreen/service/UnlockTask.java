package com.lansavik.module.lockscreen.service;

/**
 * Lets an alarm's screen through the lock screen.
 */
public class UnlockTask implements Runnable {
    private final LockService service;

    public UnlockTask(LockService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.forceUnlockKeyguard(false);
    }
}
