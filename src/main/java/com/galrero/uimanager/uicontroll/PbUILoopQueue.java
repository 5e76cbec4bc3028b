/*
 * Unbounded FIFO feeding PbUILoopThread's worker.
 */
package com.galrero.uimanager.uicontroll;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 界面命令队列; getCommand blocks until a command is queued.
 */
public class PbUILoopQueue {
    private LinkedBlockingQueue<PbUICommand> queue = new LinkedBlockingQueue<PbUICommand>();

    public void enqueue(PbUICommand command) {
        queue.offer(command);
    }

    public PbUICommand getCommand() throws InterruptedException {
        // Unlike PbDataLoopQueue, this throws the interrupt to the caller, which is how
        // PbUILoopThread's worker loop ends.
        return queue.take();
    }
}
