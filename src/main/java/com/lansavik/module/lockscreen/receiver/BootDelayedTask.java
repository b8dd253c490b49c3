package com.lansavik.module.lockscreen.receiver;

/**
 * Half a second after boot: the lock screen comes up when it is on.
 */
public class BootDelayedTask implements Runnable {
    private final BootCompletedReceiver receiver;

    public BootDelayedTask(BootCompletedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.configManager != null && receiver.configManager.isLockEnabled()) {
            BootCompletedReceiver.lockscreenManager.lock(receiver.context);
        }
    }
}
