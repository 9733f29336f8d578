/*
 * Sends the three insertion methods to the head of the deque. Since take, poll and peek read from
 * the head, they return the element inserted last.
 */
package org.renbenex.hapi.util;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A blocking queue that hands out the newest element first (last in, first out).
 */
public class LinkedBlockingStack<E> extends LinkedBlockingDeque<E> {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean offer(E e) {
        return offerFirst(e);
    }

    @Override
    public boolean add(E e) {
        addFirst(e);
        return true;
    }

    @Override
    public void put(E e) throws InterruptedException {
        putFirst(e);
    }
}
