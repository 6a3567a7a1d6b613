/*
 * Factory methods that each return a new anonymous AnimationModifier capturing its argument. The
 * speed factories multiply or negate the incoming speed. The intensity factories pass speed
 * through unchanged and scale only intensity, which EntityAnimationController.getModifiedSpeed
 * does not read.
 */
package com.solvotec.lib.api.animation.modifier;

public class BuiltinModifiers {
    
    
    /**
     * Same arithmetic as fastForward, and only the name sets the intent: a factor of 0.5 halves
     * the speed, so 2.0 becomes 1.0, while a factor above 1 would speed it up.
     */
    public static AnimationModifier slowMotion(float slowdownFactor) {
        return new AnimationModifier() {
            @Override
            public float modifySpeed(float baseSpeed, String animationName) {
                return baseSpeed * slowdownFactor;
            }
            
            @Override
            public int getPriority() {
                return 100;
            }
        };
    }
    
    
    public static AnimationModifier fastForward(float speedupFactor) {
        return new AnimationModifier() {
            @Override
            public float modifySpeed(float baseSpeed, String animationName) {
                return baseSpeed * speedupFactor;
            }
            
            @Override
            public int getPriority() {
                return 100;
            }
        };
    }
    
    
    public static AnimationModifier intense(float intensityMultiplier) {
        return new AnimationModifier() {
            @Override
            public float modifySpeed(float baseSpeed, String animationName) {
                return baseSpeed;
            }
            
            @Override
            public float modifyIntensity(float baseIntensity, String animationName) {
                return baseIntensity * intensityMultiplier;
            }
        };
    }
    
    
    public static AnimationModifier subtle(float intensityDivider) {
        return new AnimationModifier() {
            @Override
            public float modifySpeed(float baseSpeed, String animationName) {
                return baseSpeed;
            }
            
            @Override
            public float modifyIntensity(float baseIntensity, String animationName) {
                // A divider of 2 halves intensity, so 0.8 becomes 0.4.
                return baseIntensity / intensityDivider;
            }
        };
    }
    
    
    public static AnimationModifier selective(String animationName, float speedMultiplier) {
        return new AnimationModifier() {
            @Override
            public float modifySpeed(float baseSpeed, String animName) {
                // Only the captured name is scaled: with 'walk' and 3.0, 'walk' at speed 1.0 gives
                // 3.0 while 'run' passes through unchanged.
                if (animName.equals(animationName)) {
                    return baseSpeed * speedMultiplier;
                }
                return baseSpeed;
            }
            
            @Override
            public boolean appliesTo(String animName) {
                return animName.equals(animationName);
            }
        };
    }
    
    
    public static AnimationModifier reverse() {
        return new AnimationModifier() {
            @Override
            public float modifySpeed(float baseSpeed, String animationName) {
                // Negates speed, so 1.5 becomes -1.5. Each call returns a distinct object, so two
                // reverse() modifiers can share one chain and restore the sign.
                return -baseSpeed;
            }
        };
    }
}
