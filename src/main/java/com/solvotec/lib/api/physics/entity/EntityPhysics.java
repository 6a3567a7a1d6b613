/*
 * Stores per-entity physics settings in one map, creating a default record the first time any
 * setter touches an entity. Setters overwrite a value and raise its flag so readers can tell
 * explicit settings from defaults, while applyForce adds to a running total. Records stay until
 * removePhysics or clearAll.
 */
package com.solvotec.lib.api.physics.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityPhysics {
    /**
     * Keyed by the entities' own equals and hashCode, so each entity has at most one record.
     */
    private final Map<Entity, EntityPhysicsData> physicsDataMap = new HashMap<>();
    
    public void setGravity(Entity entity, double gravity) {
        EntityPhysicsData data = physicsDataMap.computeIfAbsent(entity, e -> new EntityPhysicsData());
        data.gravity = gravity;
        data.hasCustomGravity = true;
    }
    
    public void setVelocity(Entity entity, Vec3 velocity) {
        EntityPhysicsData data = physicsDataMap.computeIfAbsent(entity, e -> new EntityPhysicsData());
        data.velocity = velocity;
        data.hasCustomVelocity = true;
    }
    
    public void applyForce(Entity entity, Vec3 force) {
        EntityPhysicsData data = physicsDataMap.computeIfAbsent(entity, e -> new EntityPhysicsData());
        // Forces add up, e.g. (1,0,0) then (0,2,0) leaves (1,2,0); nothing in this class resets
        // the total.
        data.accumulatedForce = data.accumulatedForce.m_82549_(force);
    }
    
    public void setDrag(Entity entity, double drag) {
        EntityPhysicsData data = physicsDataMap.computeIfAbsent(entity, e -> new EntityPhysicsData());
        data.drag = drag;
        data.hasCustomDrag = true;
    }
    
    public EntityPhysicsData getPhysicsData(Entity entity) {
        // Returns null for an entity that no setter or applyForce call has touched.
        return physicsDataMap.get(entity);
    }
    
    public void removePhysics(Entity entity) {
        physicsDataMap.remove(entity);
    }
    
    public void clearAll() {
        physicsDataMap.clear();
    }
    
    public static class EntityPhysicsData {
        /**
         * Defaults read by getPhysicsData until a setter replaces them; the matching flags stay
         * false meanwhile.
         */
        public double gravity = 0.08;
        public boolean hasCustomGravity = false;
        
        public Vec3 velocity = Vec3.f_82478_;
        public boolean hasCustomVelocity = false;
        
        public Vec3 accumulatedForce = Vec3.f_82478_;
        
        public double drag = 0.02;
        public boolean hasCustomDrag = false;
        
        public boolean noClip = false;
        public boolean isFlying = false;
    }
}
