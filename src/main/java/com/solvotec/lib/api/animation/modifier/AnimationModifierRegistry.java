/*
 * Maps ids to modifiers. register ignores a null id or modifier and replaces any modifier already
 * stored under the same id, and getAll hands out a copy of the map.
 */
package com.solvotec.lib.api.animation.modifier;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class AnimationModifierRegistry {
    
    private final Map<ResourceLocation, AnimationModifier> modifiers = new HashMap<>();
    
    public void register(ResourceLocation id, AnimationModifier modifier) {
        if (id == null || modifier == null) return;
        modifiers.put(id, modifier);
    }
    
    public AnimationModifier get(ResourceLocation id) {
        // Returns null for an unknown id, which AnimationAPI treats as nothing to apply.
        return modifiers.get(id);
    }
    
    public boolean has(ResourceLocation id) {
        return modifiers.containsKey(id);
    }
    
    public void remove(ResourceLocation id) {
        modifiers.remove(id);
    }
    
    public void clear() {
        modifiers.clear();
    }
    
    public Map<ResourceLocation, AnimationModifier> getAll() {
        return new HashMap<>(modifiers);
    }
}
