/*
 * Checks that building the library logs one loaded line per API on standard error, and that its
 * setup message appears only once the setup event is posted.
 */
package com.solvotec.lib;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;

class SolvotecLibTest {

    @Test
    void loadingListsTheFourApisAndSetupCompletesOnTheModBus() {
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each log line readable at once; the finally block puts the real stream
        // back even when an assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
            new SolvotecLib(context);
            String constructed = log.toString();
            for (String api : new String[]{"Physics", "Error Popup", "Animation", "Model Import"}) {
                assertTrue(constructed.contains(api + " API: Loaded"), constructed);
            }
            // Setup must wait for the event rather than run in the constructor.
            assertTrue(!constructed.contains("common setup complete"), constructed);

            context.getModEventBus().post(new FMLCommonSetupEvent());
            assertTrue(log.toString().contains("Solvotec's Lib common setup complete"), log.toString());
        } finally {
            System.setErr(stderr);
        }
    }
}
