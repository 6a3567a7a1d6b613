/*
 * Boots the Forge mod and holds one shared instance of each of the four API objects as public
 * static constants, which other mods reach through these fields. The constructor registers the
 * common-setup listener on the mod event bus and logs the state of each API. commonSetup only
 * logs, once Forge fires that event.
 */
package com.solvotec.lib;

import com.mojang.logging.LogUtils;
import com.solvotec.lib.api.animation.AnimationAPI;
import com.solvotec.lib.api.error.ErrorPopupAPI;
import com.solvotec.lib.api.model.ModelImportAPI;
import com.solvotec.lib.api.physics.PhysicsAPI;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(SolvotecLib.MODID)
public class SolvotecLib {
    public static final String MODID = "riftxlib";
    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Static initialisers run before the constructor, so these objects already exist when the
     * constructor logs them.
     */
    public static final PhysicsAPI PHYSICS_API = new PhysicsAPI();
    public static final ErrorPopupAPI ERROR_POPUP_API = new ErrorPopupAPI();
    public static final AnimationAPI ANIMATION_API = new AnimationAPI();
    public static final ModelImportAPI MODEL_IMPORT_API = new ModelImportAPI();
    
    public SolvotecLib(FMLJavaModLoadingContext context) { 
        IEventBus modEventBus = context.getModEventBus();
        // The method reference is bound to this instance, so commonSetup runs on it when the mod
        // bus posts FMLCommonSetupEvent.
        modEventBus.addListener(this::commonSetup);
        LOGGER.info("Solvotec's Lib initialized successfully");
        LOGGER.info("Physics API: {}", PHYSICS_API != null ? "Loaded" : "Failed");
        LOGGER.info("Error Popup API: {}", ERROR_POPUP_API != null ? "Loaded" : "Failed");
        LOGGER.info("Animation API: {}", ANIMATION_API != null ? "Loaded" : "Failed");
        LOGGER.info("Model Import API: {}", MODEL_IMPORT_API != null ? "Loaded" : "Failed");
    }
    
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Solvotec's Lib common setup complete");
        LOGGER.info("Mod creators can now use: SolvotecLib.PHYSICS_API, SolvotecLib.ERROR_POPUP_API, SolvotecLib.ANIMATION_API, SolvotecLib.MODEL_IMPORT_API");
    }
}
