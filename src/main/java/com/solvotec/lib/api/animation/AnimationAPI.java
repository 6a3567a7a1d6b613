/*
 * Front door for animation settings: it hands out one EntityAnimationController per entity type,
 * created lazily on first lookup, and forwards speed and modifier calls to that controller.
 * Modifiers are registered by id in a shared registry and later attached to a type's controller by
 * id. Per-entity scales go to a single AnimationScaler. resetAll drops every controller and resets
 * the scaler, but leaves registered modifiers in place.
 */
package com.solvotec.lib.api.animation;

import com.solvotec.lib.api.animation.entity.EntityAnimationController;
import com.solvotec.lib.api.animation.modifier.AnimationModifier;
import com.solvotec.lib.api.animation.modifier.AnimationModifierRegistry;
import com.solvotec.lib.api.animation.scaling.AnimationScaler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class AnimationAPI {
    
    private final Map<EntityType<?>, EntityAnimationController> animationControllers = new HashMap<>();
    private final AnimationScaler animationScaler = new AnimationScaler();
    private final AnimationModifierRegistry modifierRegistry = new AnimationModifierRegistry();
    
    
    public EntityAnimationController getAnimationController(EntityType<?> entityType) {
        // Creates the controller on first request, so even a plain lookup adds an entry. A null
        // type also becomes a key, since HashMap accepts null keys.
        return animationControllers.computeIfAbsent(entityType, EntityAnimationController::new);
    }
    
    public EntityAnimationController getAnimationController(Entity entity) {
        if (entity == null) return null;
        // Resolves the entity to its type, so every entity of one type shares one controller and
        // its settings.
        return getAnimationController(entity.m_6095_());
    }
    
    
    public AnimationScaler getAnimationScaler() {
        return animationScaler;
    }
    
    
    public AnimationModifierRegistry getModifierRegistry() {
        return modifierRegistry;
    }
    
    
    public void setAnimationSpeed(EntityType<?> entityType, float speedMultiplier) {
        EntityAnimationController controller = getAnimationController(entityType);
        controller.setGlobalSpeed(speedMultiplier);
    }
    
    
    public void setAnimationSpeed(EntityType<?> entityType, String animationName, float speedMultiplier) {
        EntityAnimationController controller = getAnimationController(entityType);
        controller.setAnimationSpeed(animationName, speedMultiplier);
    }
    
    
    public void setEntityAnimationScale(Entity entity, float scale) {
        if (entity == null) return;
        animationScaler.setEntityScale(entity, scale);
    }
    
    
    public void registerAnimationModifier(ResourceLocation id, AnimationModifier modifier) {
        
        modifierRegistry.register(id, modifier);
    }
    
    
    /**
     * An unknown id is ignored without error, and in that case no controller is created. Adding
     * the same modifier twice has no effect.
     */
    public void applyAnimationModifier(EntityType<?> entityType, ResourceLocation modifierId) {
        AnimationModifier modifier = modifierRegistry.get(modifierId);
        if (modifier != null) {
            EntityAnimationController controller = getAnimationController(entityType);
            controller.addModifier(modifier);
        }
    }
    
    
    public void clearAnimationData(EntityType<?> entityType) {
        // Uses get rather than the lazy lookup, so clearing a type that was never seen creates
        // nothing. A cleared controller stays in the map with default values.
        EntityAnimationController controller = animationControllers.get(entityType);
        if (controller != null) {
            controller.clear();
        }
    }
    
    
    public void resetAll() {
        animationControllers.clear();
        animationScaler.reset();
    }
}
