/*
 * Collects popups made of a title, a message and an ErrorSeverity, and displays each one by
 * turning its title and message into Component values with Component.m_237113_, passing both to
 * f_91074_.m_213846_ and printing a line to standard error. Every show method ends in showPopup,
 * which records the popup in an active list and then either displays it or hands it to an
 * ErrorQueue. queueError skips the active list and goes straight to the queue. processQueue later
 * drains that queue through displayPopup. Both collections belong to one instance, and no locking
 * is done.
 */
package com.solvotec.lib.api.error;

import com.solvotec.lib.api.error.popup.ErrorAction;
import com.solvotec.lib.api.error.popup.ErrorPopup;
import com.solvotec.lib.api.error.popup.ErrorSeverity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class ErrorPopupAPI {

    /**
     * Popups passed to showPopup; entries stay until removePopup or clearAllPopups, whether or not
     * they were displayed.
     */
    private final List<ErrorPopup> activePopups = new ArrayList<>();
    private final ErrorQueue errorQueue = new ErrorQueue();

    public ErrorPopupAPI() {
    }

    public void showError(String title, String message) {
        showError(title, message, ErrorSeverity.ERROR);
    }

    public void showError(String title, String message, ErrorSeverity severity) {
        ErrorPopup popup = new ErrorPopup(title, message, severity);
        showPopup(popup);
    }

    /**
     * Actions are attached in the order given before the popup is shown; an empty varargs list
     * gives a popup with no actions.
     */
    public void showErrorWithActions(String title, String message, ErrorSeverity severity, ErrorAction... actions) {
        ErrorPopup popup = new ErrorPopup(title, message, severity);
        for (ErrorAction action : actions) {
            popup.addAction(action);
        }
        showPopup(popup);
    }

    /**
     * Null popups are ignored. A popup shown here goes into the active list and is displayed at
     * once while a client runs with a player in a world; otherwise it waits in the queue, so that a
     * later processQueue() displays it once.
     */
    public void showPopup(ErrorPopup popup) {
        if (popup == null) return;
        activePopups.add(popup);

        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null) {
            displayPopup(popup);
        } else {
            errorQueue.enqueue(popup);
        }
    }

    /**
     * Unlike showPopup, the popup never enters activePopups, so getActivePopups does not list it.
     */
    public void queueError(String title, String message, ErrorSeverity severity) {
        ErrorPopup popup = new ErrorPopup(title, message, severity);
        errorQueue.enqueue(popup);
    }

    /**
     * Loops until the queue reports empty and skips null entries. A popup is taken off the queue
     * even when displayPopup sends nothing for it.
     */
    public void processQueue() {
        while (!errorQueue.isEmpty()) {
            ErrorPopup popup = errorQueue.dequeue();
            if (popup != null) {
                displayPopup(popup);
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate over it or change it without touching the internal
     * list; the popups themselves are shared.
     */
    public List<ErrorPopup> getActivePopups() {
        return new ArrayList<>(activePopups);
    }

    public void clearAllPopups() {
        activePopups.clear();
        errorQueue.clear();
    }

    public void removePopup(ErrorPopup popup) {
        activePopups.remove(popup);
    }

    @OnlyIn(Dist.CLIENT)
    private void displayPopup(ErrorPopup popup) {
        Minecraft mc = Minecraft.m_91087_();
        // With f_91074_ null nothing is sent or printed, and the popup is not queued again.
        if (mc.f_91074_ != null) {
            Component titleComponent = Component.m_237113_(popup.getTitle());
            Component messageComponent = Component.m_237113_(popup.getMessage());
            
            mc.f_91074_.m_213846_(titleComponent);
            mc.f_91074_.m_213846_(messageComponent);
            
            System.err.println("[SolvotecLib Error] " + popup.getTitle() + ": " + popup.getMessage());
        }
    }

    public void showWarning(String title, String message) {
        showError(title, message, ErrorSeverity.WARNING);
    }

    public void showInfo(String title, String message) {
        showError(title, message, ErrorSeverity.INFO);
    }

    public void showFatal(String title, String message) {
        showError(title, message, ErrorSeverity.FATAL);
    }
}
