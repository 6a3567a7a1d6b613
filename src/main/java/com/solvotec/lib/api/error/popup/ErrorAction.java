/*
 * Pairs a button label and an ActionStyle with a Runnable to run when the action is chosen;
 * ErrorPopup holds a list of these. The static factories fix the label and style for common
 * choices: for example, yes gives "Yes" with SUCCESS and cancel gives "Cancel" with SECONDARY.
 */
package com.solvotec.lib.api.error.popup;

public class ErrorAction {
    private final String label;
    private final Runnable action;
    private final ActionStyle style;

    /**
     * Defaults the style to PRIMARY.
     */
    public ErrorAction(String label, Runnable action) {
        this(label, action, ActionStyle.PRIMARY);
    }

    public ErrorAction(String label, Runnable action, ActionStyle style) {
        this.label = label;
        this.action = action;
        this.style = style;
    }

    public String getLabel() {
        return label;
    }

    public Runnable getAction() {
        return action;
    }

    public ActionStyle getStyle() {
        return style;
    }

    /**
     * A null Runnable makes this a no-op, so an action that only closes the popup can be built
     * with null.
     */
    public void execute() {
        if (action != null) {
            action.run();
        }
    }

    public enum ActionStyle {
        PRIMARY, SECONDARY, DANGER, SUCCESS
    }

    public static ErrorAction ok(Runnable action) {
        return new ErrorAction("OK", action, ActionStyle.PRIMARY);
    }

    public static ErrorAction cancel(Runnable action) {
        return new ErrorAction("Cancel", action, ActionStyle.SECONDARY);
    }

    public static ErrorAction yes(Runnable action) {
        return new ErrorAction("Yes", action, ActionStyle.SUCCESS);
    }

    public static ErrorAction no(Runnable action) {
        return new ErrorAction("No", action, ActionStyle.SECONDARY);
    }

    public static ErrorAction dismiss(Runnable action) {
        return new ErrorAction("Dismiss", action, ActionStyle.SECONDARY);
    }

    public static ErrorAction retry(Runnable action) {
        return new ErrorAction("Retry", action, ActionStyle.PRIMARY);
    }
}
