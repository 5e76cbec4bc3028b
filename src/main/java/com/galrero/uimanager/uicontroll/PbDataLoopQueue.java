/*
 * Unbounded FIFO of data commands. Producers on any thread enqueue, and a consumer blocks in
 * getCommand.
 */
package com.galrero.uimanager.uicontroll;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 数据命令队列; getCommand blocks until a command is queued (null only when the thread is interrupted).
 */
public class PbDataLoopQueue {
    private LinkedBlockingQueue<PbDataCommand> queue = new LinkedBlockingQueue<PbDataCommand>();

    public void enqueue(PbDataCommand command) {
        // offer never fails on this unbounded queue, but a null command throws
        // NullPointerException.
        queue.offer(command);
    }

    public PbDataCommand getCommand() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the consumer's loop can see it and stop.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public int getQueueSize() {
        return queue.size();
    }
}
