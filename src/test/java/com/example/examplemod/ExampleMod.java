/*
 * Shows another mod using the library's shared API instances. The constructor only registers a
 * listener on the mod event bus, so every call here runs later, when the common setup event is
 * posted. Setup places a golem in a new level, sets its gravity and pushes it upward, and sets its
 * walk speed to 0.5. It then imports a glTF model from the mod's own assets and shows an info
 * popup, logging what each API reports back.
 */
package com.example.examplemod;

import com.mojang.logging.LogUtils;
import com.solvotec.lib.SolvotecLib;
import com.solvotec.lib.api.model.data.ModelData;
import com.solvotec.lib.api.model.format.ModelFormat;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Another mod, loaded after riftxlib, that uses the four shared APIs in its own setup.
 */
@Mod("examplemod")
public class ExampleMod {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final EntityType<Entity> GOLEM = new EntityType<>("examplemod:golem");

    public ExampleMod(FMLJavaModLoadingContext context) {
        context.getModEventBus().addListener(this::commonSetup);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        Level level = new Level();
        Entity golem = new Entity(GOLEM, level);
        // The box spans x and z 0.2 to 0.8 and y 64 to 65.8, so it lies inside the column of block
        // 0 64 0 that the check below tests.
        golem.setBoundingBox(new AABB(0.2, 64, 0.2, 0.8, 65.8, 0.8));
        level.addFreshEntity(golem);

        SolvotecLib.PHYSICS_API.setEntityGravity(golem, 0.02);
        SolvotecLib.PHYSICS_API.applyForce(golem, new Vec3(0, 1, 0));
        LOGGER.info("Golem gravity {}, inside block 0 64 0: {}",
            SolvotecLib.PHYSICS_API.getEntityPhysics().getPhysicsData(golem).gravity,
            SolvotecLib.PHYSICS_API.checkBlockCollision(golem, new BlockPos(0, 64, 0)));

        SolvotecLib.ANIMATION_API.setAnimationSpeed(GOLEM, "walk", 0.5f);
        LOGGER.info("Golem walk speed {}",
            SolvotecLib.ANIMATION_API.getAnimationController(GOLEM).getModifiedSpeed("walk", 1.0f));

        // Resolved on the class path as assets/examplemod/models/quad.glb.
        ModelData quad = SolvotecLib.MODEL_IMPORT_API.importModel(
            new ResourceLocation("examplemod", "models/quad.glb"), ModelFormat.GLTF);
        // Takes the first mesh, so the model must hold at least one.
        LOGGER.info("Imported {} with {} vertices", quad.getName(), quad.getMeshes().get(0).getVertices().size());

        SolvotecLib.ERROR_POPUP_API.showInfo("Example Mod", "Golem ready");
    }
}
