/*
 * Holds one popup's text, severity, actions and timing. The display time starts from the
 * severity's default, and the clock starts when the popup is constructed. isExpired compares
 * elapsed wall-clock time against that duration unless the popup is marked persistent.
 */
package com.solvotec.lib.api.error.popup;

import java.util.ArrayList;
import java.util.List;

public class ErrorPopup {
    private final String title;
    private final String message;
    private final ErrorSeverity severity;
    private final List<ErrorAction> actions;
    private boolean isPersistent;
    private long timestamp;
    private int displayDuration;

    public ErrorPopup(String title, String message, ErrorSeverity severity) {
        this.title = title;
        this.message = message;
        this.severity = severity;
        this.actions = new ArrayList<>();
        this.isPersistent = false;
        // The clock starts at construction, not when the popup is displayed, so time spent waiting
        // in a queue counts toward expiry.
        this.timestamp = System.currentTimeMillis();
        // A null severity throws NullPointerException here.
        this.displayDuration = severity.getDefaultDuration();
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ErrorSeverity getSeverity() {
        return severity;
    }

    public List<ErrorAction> getActions() {
        return new ArrayList<>(actions);
    }

    public void addAction(ErrorAction action) {
        actions.add(action);
    }

    public boolean isPersistent() {
        return isPersistent;
    }

    public void setPersistent(boolean persistent) {
        this.isPersistent = persistent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    public void setDisplayDuration(int duration) {
        this.displayDuration = duration;
    }

    /**
     * Duration is in seconds. With ERROR's default of 15, the popup expires once more than 15000
     * ms have passed, while persistence or a duration of 0 means it never expires. The 1000L keeps
     * the multiplication in long arithmetic.
     */
    public boolean isExpired() {
        if (isPersistent || displayDuration == 0) return false;
        return System.currentTimeMillis() - timestamp > displayDuration * 1000L;
    }
}
