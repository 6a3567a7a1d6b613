package com.solvotec.lib.api.error;

import com.solvotec.lib.api.error.popup.ErrorPopup;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Popups waiting to be displayed, first in, first out.
 */
public class ErrorQueue {
    private final Queue<ErrorPopup> popups = new ArrayDeque<>();

    public void enqueue(ErrorPopup popup) {
        popups.add(popup);
    }

    /**
     * Returns null when the queue is empty.
     */
    public ErrorPopup dequeue() {
        return popups.poll();
    }

    public boolean isEmpty() {
        return popups.isEmpty();
    }

    public void clear() {
        popups.clear();
    }
}
