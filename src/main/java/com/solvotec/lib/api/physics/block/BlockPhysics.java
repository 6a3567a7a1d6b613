/*
 * Keeps optional physics settings for each BlockState in a map. Each setter creates the state's
 * entry with default values on first use, changes its fields and marks it custom. The query
 * methods only read the map, and removePhysics and clearAll drop entries.
 */
package com.solvotec.lib.api.physics.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public class BlockPhysics {
    /**
     * The map is keyed by BlockState, so each state of a block has its own entry.
     */
    private final Map<BlockState, BlockPhysicsData> physicsDataMap = new HashMap<>();
    
    /**
     * These defaults fill an entry when a setter creates it. isSolid, isLiquid and viscosity have
     * no setter here and change only through the public fields.
     */
    public static class BlockPhysicsData {
        public double friction = 0.6;
        public double bounciness = 0.0;
        public double mass = 1.0;
        public boolean gravityAffected = false;
        public boolean hasCustomPhysics = false;
        public boolean isSolid = true;
        public boolean isLiquid = false;
        public double viscosity = 1.0;
    }
    
    public void setPhysicsProperties(BlockState state, double friction, double bounciness) {
        BlockPhysicsData data = physicsDataMap.computeIfAbsent(state, s -> new BlockPhysicsData());
        data.friction = friction;
        data.bounciness = bounciness;
        data.hasCustomPhysics = true;
    }
    
    public void setGravityAffected(BlockState state, boolean gravityAffected) {
        BlockPhysicsData data = physicsDataMap.computeIfAbsent(state, s -> new BlockPhysicsData());
        data.gravityAffected = gravityAffected;
        data.hasCustomPhysics = true;
    }
    
    public void setMass(BlockState state, double mass) {
        BlockPhysicsData data = physicsDataMap.computeIfAbsent(state, s -> new BlockPhysicsData());
        data.mass = mass;
        data.hasCustomPhysics = true;
    }
    
    /**
     * Returns null for a state that was never set or was removed; otherwise it returns the stored
     * object itself, so changing its fields changes the stored settings.
     */
    public BlockPhysicsData getPhysicsData(BlockState state) {
        return physicsDataMap.get(state);
    }
    
    public boolean hasCustomPhysics(BlockState state) {
        BlockPhysicsData data = physicsDataMap.get(state);
        // Returns false for a state without an entry.
        return data != null && data.hasCustomPhysics;
    }
    
    public void removePhysics(BlockState state) {
        // After removal the state reads as having no custom physics, and a later setter starts
        // again from the defaults.
        physicsDataMap.remove(state);
    }
    
    public void clearAll() {
        physicsDataMap.clear();
    }
}
