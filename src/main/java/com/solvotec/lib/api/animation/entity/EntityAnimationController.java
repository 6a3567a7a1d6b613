/*
 * Holds the animation settings of one entity type: a global speed, per-animation overrides, an
 * ordered list of speed modifiers and an enabled flag. getModifiedSpeed combines them by taking
 * the override or the global speed, multiplying it by the caller's base speed, then passing the
 * result through each modifier in turn. clear restores the same defaults the fields start with.
 */
package com.solvotec.lib.api.animation.entity;

import com.solvotec.lib.api.animation.modifier.AnimationModifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class EntityAnimationController {
    
    private final EntityType<?> entityType;
    
    private float globalSpeed = 1.0f;
    
    private final Map<String, Float> animationSpeeds = new HashMap<>();
    
    /**
     * addModifier keeps this list free of nulls and duplicates, and modifiers run in the order
     * they were added.
     */
    private final List<AnimationModifier> modifiers = new ArrayList<>();
    
    private boolean animationsEnabled = true;
    
    public EntityAnimationController(EntityType<?> entityType) {
        this.entityType = entityType;
    }
    
    
    public EntityType<?> getEntityType() {
        return entityType;
    }
    
    
    public void setGlobalSpeed(float speed) {
        this.globalSpeed = speed;
    }
    
    
    public float getGlobalSpeed() {
        return globalSpeed;
    }
    
    
    public void setAnimationSpeed(String animationName, float speed) {
        animationSpeeds.put(animationName, speed);
    }
    
    
    public float getAnimationSpeed(String animationName) {
        // The global speed is read at call time, so animations without an override follow later
        // setGlobalSpeed calls.
        return animationSpeeds.getOrDefault(animationName, globalSpeed);
    }
    
    
    public void addModifier(AnimationModifier modifier) {
        if (modifier != null && !modifiers.contains(modifier)) {
            modifiers.add(modifier);
        }
    }
    
    
    public void removeModifier(AnimationModifier modifier) {
        modifiers.remove(modifier);
    }
    
    
    public List<AnimationModifier> getModifiers() {
        // Returns a copy, so callers cannot change the list the controller iterates over.
        return new ArrayList<>(modifiers);
    }
    
    
    public void setAnimationsEnabled(boolean enabled) {
        this.animationsEnabled = enabled;
    }
    
    
    public boolean areAnimationsEnabled() {
        return animationsEnabled;
    }
    
    
    public void clear() {
        globalSpeed = 1.0f;
        animationSpeeds.clear();
        modifiers.clear();
        animationsEnabled = true;
    }
    
    
    public float getModifiedSpeed(String animationName, float baseSpeed) {
        // Example: with global speed 1.0, an override of 2.0 for 'walk', base speed 0.5 and a
        // slowMotion(0.5) modifier, speed is 2.0 × 0.5 = 1.0 here, then 0.5 after the loop.
        float speed = getAnimationSpeed(animationName) * baseSpeed;
        
        for (AnimationModifier modifier : modifiers) {
            speed = modifier.modifySpeed(speed, animationName);
        }
        
        return speed;
    }
}
