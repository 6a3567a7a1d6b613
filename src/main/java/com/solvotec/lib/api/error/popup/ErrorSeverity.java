/*
 * Four severity levels, each with a colour value, a default display time in seconds that
 * ErrorPopup copies at construction, and a name for display.
 */
package com.solvotec.lib.api.error.popup;

public enum ErrorSeverity {
    INFO(0x00AAFF, 5, "Info"),
    WARNING(0xFFAA00, 10, "Warning"),
    ERROR(0xFF0000, 15, "Error"),
    FATAL(0xFF00FF, 30, "Fatal");

    private final int color;
    private final int defaultDuration;
    private final String displayName;

    ErrorSeverity(int color, int defaultDuration, String displayName) {
        this.color = color;
        this.defaultDuration = defaultDuration;
        this.displayName = displayName;
    }

    public int getColor() {
        return color;
    }

    public int getDefaultDuration() {
        return defaultDuration;
    }

    public String getDisplayName() {
        return displayName;
    }
}
