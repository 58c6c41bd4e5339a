/*
 * Runs queued Runnables one at a time, in FIFO order, on whichever thread calls work(), which
 * loops forever while other threads hand in tasks with addWork. interrupt() needs work() to have
 * started first, and the loop ends once take() throws InterruptedException.
 */
package com.dorviza.webcenter.hotfixui.install;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MainWorkerQueue {

    private static BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private static volatile Thread workThread;

    public static void addWork(Runnable run) {
        queue.add(run);
    }

    public static void work() throws InterruptedException {
        workThread = Thread.currentThread();
        while (true) {
            queue.take().run();
        }
    }

    public static void interrupt() {
        workThread.interrupt();
    }
}
