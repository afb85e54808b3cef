package com.bratavio.sdk.antivirus;

/**
 * The queue interface shared by LinkedQueue, BlockingQueue2, UniqueQueue and MessageQueue: items go
 * in with offer() and come out in order with poll(); peek() reads the first item in place.
 */
interface TaskQueue {
    boolean isEmpty();

    void offer(Object item);

    Object poll();

    Object peek();
}
