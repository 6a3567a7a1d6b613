/*
 * Stores scale factors per entity, keyed by the entity's UUID, on top of a global fallback scale.
 * An entity's record is created on its first setEntityScale or setBodyPartScale call. A record
 * made only for body parts keeps hasCustomScale false, so its overall scale still comes from the
 * global value. Lookups fall from body part to entity scale to global scale.
 */
package com.solvotec.lib.api.animation.scaling;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class AnimationScaler {
    
    private final Map<UUID, EntityScaleData> scaleDataMap = new HashMap<>();
    
    private float globalScale = 1.0f;
    
    public static class EntityScaleData {
        public float scale = 1.0f;
        /**
         * Tells an explicit scale apart from the 1.0 default in the field, so the getters know
         * whether to use scale or globalScale.
         */
        public boolean hasCustomScale = false;
        public final Map<String, Float> bodyPartScales = new HashMap<>();
    }
    
    
    public void setEntityScale(Entity entity, float scale) {
        if (entity == null) return;
        
        EntityScaleData data = scaleDataMap.computeIfAbsent(
            entity.m_20148_(), 
            uuid -> new EntityScaleData()
        );
        
        data.scale = scale;
        data.hasCustomScale = true;
    }
    
    
    public float getEntityScale(Entity entity) {
        // A null entity gets the global scale here but 1.0 from getBodyPartScale.
        if (entity == null) return globalScale;
        
        EntityScaleData data = scaleDataMap.get(entity.m_20148_());
        if (data != null && data.hasCustomScale) {
            return data.scale;
        }
        
        return globalScale;
    }
    
    
    public void setGlobalScale(float scale) {
        this.globalScale = scale;
    }
    
    
    public float getGlobalScale() {
        return globalScale;
    }
    
    
    public void setBodyPartScale(Entity entity, String bodyPart, float scale) {
        if (entity == null) return;
        
        EntityScaleData data = scaleDataMap.computeIfAbsent(
            entity.m_20148_(), 
            uuid -> new EntityScaleData()
        );
        
        data.bodyPartScales.put(bodyPart, scale);
    }
    
    
    public float getBodyPartScale(Entity entity, String bodyPart) {
        if (entity == null) return 1.0f;
        
        EntityScaleData data = scaleDataMap.get(entity.m_20148_());
        // Example: with global scale 2.0 and nothing set for the entity, 'head' reads 2.0. After
        // setEntityScale(entity, 0.5) it reads 0.5, and after setBodyPartScale(entity, "head",
        // 1.5) it reads 1.5.
        if (data != null) {
            // Falls back to the entity's own scale, or the global scale if none was set
            return data.bodyPartScales.getOrDefault(
                bodyPart, 
                data.hasCustomScale ? data.scale : globalScale
            );
        }
        
        return globalScale;
    }
    
    
    public void removeEntityScale(Entity entity) {
        if (entity == null) return;
        scaleDataMap.remove(entity.m_20148_());
    }
    
    
    public void reset() {
        scaleDataMap.clear();
        globalScale = 1.0f;
    }
}
