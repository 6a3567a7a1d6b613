/*
 * Tests the shared error popup API against a fresh client with a player, reading chat from
 * standard out and error lines from standard error, both captured for each test. Popups shown at
 * once become active and are printed right away when a player exists. Queued ones wait for
 * processQueue, and each popup is displayed only once however it arrives. Separate tests cover
 * expiry and the action factories.
 */
package com.solvotec.lib.api.error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvotec.lib.SolvotecLib;
import com.solvotec.lib.api.error.popup.ErrorAction;
import com.solvotec.lib.api.error.popup.ErrorAction.ActionStyle;
import com.solvotec.lib.api.error.popup.ErrorPopup;
import com.solvotec.lib.api.error.popup.ErrorSeverity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ErrorPopupAPITest {
    private final ErrorPopupAPI popups = SolvotecLib.ERROR_POPUP_API;
    private final ByteArrayOutputStream chat = new ByteArrayOutputStream();
    private final ByteArrayOutputStream errors = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private final PrintStream stderr = System.err;
    private Minecraft client;

    @BeforeEach
    void startClientWithPlayer() {
        // The API instance is shared, so popups left by an earlier test are cleared first.
        popups.clearAllPopups();
        client = new Minecraft();
        client.f_91074_ = new LocalPlayer();
        System.setOut(new PrintStream(chat, true));
        System.setErr(new PrintStream(errors, true));
    }

    @AfterEach
    void restoreStreams() {
        System.setOut(stdout);
        System.setErr(stderr);
    }

    private int count(ByteArrayOutputStream output, String line) {
        // Counts occurrences: limit -1 keeps trailing empty pieces, so "aXbX" split on X gives
        // three pieces and a count of 2; Pattern.quote makes the brackets in the prefixes match
        // literally.
        return output.toString().split(Pattern.quote(line), -1).length - 1;
    }

    @Test
    void popupsAreKeptActiveAndShownInChatAndOnStandardError() {
        popups.showError("Disk", "Disk is full");
        popups.showWarning("Lag", "Server is slow");
        popups.showInfo("Saved", "World saved");
        popups.showFatal("Crash", "Out of memory");
        popups.showErrorWithActions("Upload", "Upload failed", ErrorSeverity.ERROR, ErrorAction.retry(null));
        popups.showPopup(new ErrorPopup("Custom", "Own popup", ErrorSeverity.INFO));
        // A null popup is ignored, so six remain active, in the order they were shown.
        popups.showPopup(null);

        List<ErrorPopup> active = popups.getActivePopups();
        assertEquals(6, active.size());
        assertEquals(List.of(ErrorSeverity.ERROR, ErrorSeverity.WARNING, ErrorSeverity.INFO, ErrorSeverity.FATAL,
            ErrorSeverity.ERROR, ErrorSeverity.INFO), active.stream().map(ErrorPopup::getSeverity).toList());
        assertEquals("Retry", active.get(4).getActions().get(0).getLabel());
        // Title and message reach chat as two lines, each carrying the [CHAT] prefix.
        assertTrue(chat.toString().contains("[CHAT] Disk" + System.lineSeparator() + "[CHAT] Disk is full"));
        // Standard error gets one line of the form [SolvotecLib Error] title: message; only the
        // fatal popup's line is counted here.
        assertEquals(1, count(errors, "[SolvotecLib Error] Crash: Out of memory"));

        popups.removePopup(active.get(0));
        // Removing the first popup keeps the others in their order.
        assertEquals(active.subList(1, 6), popups.getActivePopups());
        popups.clearAllPopups();
        assertTrue(popups.getActivePopups().isEmpty());
    }

    @Test
    void queuedErrorsAreShownOnceWhenTheQueueIsProcessed() {
        popups.queueError("Later", "Shown on the next tick", ErrorSeverity.WARNING);
        // A queued error is neither active nor shown until the queue is processed.
        assertTrue(popups.getActivePopups().isEmpty());
        assertEquals(0, count(chat, "[CHAT] Later"));

        popups.processQueue();
        // The second call finds the queue empty and prints nothing more.
        popups.processQueue();
        assertEquals(1, count(chat, "[CHAT] Later"));
        assertEquals(1, count(errors, "[SolvotecLib Error] Later: Shown on the next tick"));
    }

    @Test
    void shownPopupsAreDisplayedOnceWhetherAtOnceOrFromTheQueue() {
        popups.showError("Disk", "Disk is full");
        // Processing the queue after an immediate display must not print the popup again.
        popups.processQueue();
        assertEquals(1, count(chat, "[CHAT] Disk is full"));
        assertEquals(1, count(errors, "[SolvotecLib Error] Disk: Disk is full"));

        // Without a player the chat line is held back; it appears on the next processQueue once a
        // player exists, and the error line is still written only once in total.
        client.f_91074_ = null;
        popups.showError("Net", "Connection lost");
        assertEquals(0, count(chat, "[CHAT] Connection lost"));
        client.f_91074_ = new LocalPlayer();
        popups.processQueue();
        popups.processQueue();
        assertEquals(1, count(chat, "[CHAT] Connection lost"));
        assertEquals(1, count(errors, "[SolvotecLib Error] Net: Connection lost"));
    }

    @Test
    void popupsExpireAfterTheirSeverityDurationUnlessPersistent() throws InterruptedException {
        for (ErrorSeverity severity : ErrorSeverity.values()) {
            ErrorPopup popup = new ErrorPopup("t", "m", severity);
            assertEquals(severity.getDefaultDuration(), popup.getDisplayDuration());
            assertFalse(popup.isExpired());
        }
        ErrorPopup shortLived = new ErrorPopup("t", "m", ErrorSeverity.INFO);
        ErrorPopup persistent = new ErrorPopup("t", "m", ErrorSeverity.INFO);
        ErrorPopup endless = new ErrorPopup("t", "m", ErrorSeverity.INFO);
        shortLived.setDisplayDuration(1);
        persistent.setDisplayDuration(1);
        persistent.setPersistent(true);
        endless.setDisplayDuration(0);
        // Sleeping 1.1 seconds outlasts a duration of 1, so only shortLived expires; persistent
        // ignores its duration, and a duration of 0 never runs out.
        Thread.sleep(1100);

        assertTrue(shortLived.isExpired());
        assertFalse(persistent.isExpired());
        assertFalse(endless.isExpired());
    }

    @Test
    void actionsRunAndFactoriesFixLabelAndStyle() {
        AtomicInteger runs = new AtomicInteger();
        ErrorAction.ok(runs::incrementAndGet).execute();
        new ErrorAction("Go", runs::incrementAndGet).execute();
        // A null callback runs as a no-op, so only the first two actions count.
        ErrorAction.cancel(null).execute();
        assertEquals(2, runs.get());

        List<ErrorAction> actions = List.of(ErrorAction.ok(null), ErrorAction.cancel(null), ErrorAction.yes(null),
            ErrorAction.no(null), ErrorAction.dismiss(null), ErrorAction.retry(null), new ErrorAction("Go", null));
        assertEquals(List.of("OK", "Cancel", "Yes", "No", "Dismiss", "Retry", "Go"),
            actions.stream().map(ErrorAction::getLabel).toList());
        // Styles pair with the labels above: OK, Retry and the plain action are primary, Yes is
        // success, and the rest are secondary.
        assertEquals(List.of(ActionStyle.PRIMARY, ActionStyle.SECONDARY, ActionStyle.SUCCESS, ActionStyle.SECONDARY,
            ActionStyle.SECONDARY, ActionStyle.PRIMARY, ActionStyle.PRIMARY),
            actions.stream().map(ErrorAction::getStyle).toList());
    }
}
