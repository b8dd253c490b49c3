package com.lansavik.module.lockscreen.receiver;

/**
 * Runs the boot handling off the broadcast call.
 */
public class BootReceiveTask implements Runnable {
    private final BootCompletedReceiver receiver;

    public BootReceiveTask(BootCompletedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.startLockIfReady();
    }
}
