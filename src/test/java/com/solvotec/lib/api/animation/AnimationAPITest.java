/*
 * Exercises the shared animation API: per-type speeds and the enabled flag, modifiers looked up by
 * id and chained onto a type, the built-in modifier factories, and scales that fall back from body
 * part to entity to a global value. The tests share one API instance and one wolf type, so each
 * test that changes their state undoes it at its end.
 */
package com.solvotec.lib.api.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvotec.lib.SolvotecLib;
import com.solvotec.lib.api.animation.entity.EntityAnimationController;
import com.solvotec.lib.api.animation.modifier.AnimationModifier;
import com.solvotec.lib.api.animation.modifier.BuiltinModifiers;
import com.solvotec.lib.api.animation.scaling.AnimationScaler;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class AnimationAPITest {
    private final AnimationAPI animations = SolvotecLib.ANIMATION_API;
    private final EntityType<Entity> wolf = new EntityType<>("test:wolf");

    @Test
    void speedsAreKeptPerTypeAndAnimationUntilCleared() {
        Entity entity = new Entity(wolf, new Level());
        // The type-wide speed 2.0 covers every animation without its own entry, which is why run
        // reads 2.0 while walk reads its own 0.5.
        animations.setAnimationSpeed(wolf, 2.0f);
        animations.setAnimationSpeed(wolf, "walk", 0.5f);
        EntityAnimationController controller = animations.getAnimationController(entity);
        // Controllers are kept per type, so the entity's lookup returns the very object its type
        // gives.
        assertSame(animations.getAnimationController(wolf), controller);
        assertEquals(2.0f, controller.getAnimationSpeed("run"));
        assertEquals(0.5f, controller.getAnimationSpeed("walk"));
        controller.setAnimationsEnabled(false);
        assertFalse(controller.areAnimationsEnabled());

        // Clearing resets the existing controller in place: the same object now reads the default
        // 1.0 and has animations enabled again.
        animations.clearAnimationData(wolf);
        assertEquals(1.0f, controller.getAnimationSpeed("walk"));
        assertTrue(controller.areAnimationsEnabled());

        animations.setAnimationSpeed(wolf, 3.0f);
        // resetAll drops the controllers themselves, so the next lookup builds a new one at global
        // speed 1.0.
        animations.resetAll();
        assertNotSame(controller, animations.getAnimationController(wolf));
        assertEquals(1.0f, animations.getAnimationController(wolf).getGlobalSpeed());
    }

    @Test
    void registeredModifiersChainInTheOrderApplied() {
        ResourceLocation slow = new ResourceLocation("test", "slow");
        ResourceLocation backwards = new ResourceLocation("test", "backwards");
        animations.registerAnimationModifier(slow, BuiltinModifiers.slowMotion(0.5f));
        animations.registerAnimationModifier(backwards, BuiltinModifiers.reverse());
        animations.setAnimationSpeed(wolf, "walk", 2.0f);

        // An id with no registered modifier adds nothing.
        animations.applyAnimationModifier(wolf, new ResourceLocation("test", "unknown"));
        assertTrue(animations.getAnimationController(wolf).getModifiers().isEmpty());
        animations.applyAnimationModifier(wolf, slow);
        animations.applyAnimationModifier(wolf, backwards);
        // Applying slow a second time adds no duplicate, leaving two modifiers.
        animations.applyAnimationModifier(wolf, slow);

        EntityAnimationController controller = animations.getAnimationController(wolf);
        assertEquals(2, controller.getModifiers().size());
        // Base 0.5 times walk speed 2.0 gives 1.0, slow motion halves it to 0.5 and reverse
        // negates it to -0.5.
        assertEquals(-0.5f, controller.getModifiedSpeed("walk", 0.5f));
        // Removes the modifiers so the shared wolf type carries none into other tests.
        animations.clearAnimationData(wolf);
    }

    @Test
    void builtinModifiersChangeSpeedOrIntensity() {
        assertEquals(3.0f, BuiltinModifiers.fastForward(2f).modifySpeed(1.5f, "run"));
        assertEquals(1.0f, BuiltinModifiers.slowMotion(0.5f).modifySpeed(2f, "run"));
        assertEquals(100, BuiltinModifiers.slowMotion(0.5f).getPriority());
        assertEquals(-2.0f, BuiltinModifiers.reverse().modifySpeed(2f, "run"));

        // intense and subtle leave speed as it is and scale only intensity: 1.5 × 2 = 3.0 and 2 /
        // 4 = 0.5.
        AnimationModifier intense = BuiltinModifiers.intense(2f);
        assertEquals(1.5f, intense.modifySpeed(1.5f, "run"));
        assertEquals(3.0f, intense.modifyIntensity(1.5f, "run"));
        AnimationModifier subtle = BuiltinModifiers.subtle(4f);
        assertEquals(1.5f, subtle.modifySpeed(1.5f, "run"));
        assertEquals(0.5f, subtle.modifyIntensity(2f, "run"));

        // Only attack is sped up, 2 × 3 = 6; walk keeps its speed of 2.
        AnimationModifier selective = BuiltinModifiers.selective("attack", 3f);
        assertEquals(6.0f, selective.modifySpeed(2f, "attack"));
        assertEquals(2.0f, selective.modifySpeed(2f, "walk"));
        assertTrue(selective.appliesTo("attack"));
        assertFalse(selective.appliesTo("walk"));
    }

    @Test
    void scalesFallBackFromBodyPartToEntityToGlobal() {
        AnimationScaler scaler = animations.getAnimationScaler();
        Level level = new Level();
        Entity giant = new Entity(wolf, level);
        Entity plain = new Entity(wolf, level);
        animations.setEntityAnimationScale(giant, 2.0f);
        // Any entity without a scale of its own, such as plain, falls back to this global value.
        scaler.setGlobalScale(0.5f);
        scaler.setBodyPartScale(giant, "head", 3.0f);
        scaler.setBodyPartScale(plain, "tail", 4.0f);

        assertEquals(2.0f, scaler.getEntityScale(giant));
        assertEquals(3.0f, scaler.getBodyPartScale(giant, "head"));
        assertEquals(2.0f, scaler.getBodyPartScale(giant, "leg"));
        assertEquals(0.5f, scaler.getEntityScale(plain));
        assertEquals(4.0f, scaler.getBodyPartScale(plain, "tail"));
        assertEquals(0.5f, scaler.getBodyPartScale(plain, "leg"));

        // Removing giant's scale also drops its head scale, so head falls through to the global
        // 0.5.
        scaler.removeEntityScale(giant);
        assertEquals(0.5f, scaler.getBodyPartScale(giant, "head"));
        // reset restores the global 1.0 and clears body-part scales too.
        scaler.reset();
        assertEquals(1.0f, scaler.getEntityScale(plain));
        assertEquals(1.0f, scaler.getBodyPartScale(plain, "tail"));
    }
}
