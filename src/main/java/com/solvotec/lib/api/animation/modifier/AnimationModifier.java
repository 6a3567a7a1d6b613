/*
 * Hook that reshapes a speed, and optionally an intensity, for a named animation. By default it
 * leaves intensity unchanged, accepts every name and reports priority 0.
 */
package com.solvotec.lib.api.animation.modifier;

public interface AnimationModifier {
    
    float modifySpeed(float baseSpeed, String animationName);
    
    
    default float modifyIntensity(float baseIntensity, String animationName) {
        return baseIntensity;
    }
    
    default boolean appliesTo(String animationName) {
        return true;
    }
    
    default int getPriority() {
        return 0;
    }
}
