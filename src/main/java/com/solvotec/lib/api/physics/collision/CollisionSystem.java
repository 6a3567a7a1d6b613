/*
 * Answers overlap queries between entities and between an entity and blocks, and keeps a list of
 * filters that callers can consult to skip entity pairs. The two list queries pick a broad
 * candidate set first and confirm each candidate with the single-pair tests. Only
 * shouldIgnoreCollision reads the filter list; neither list query consults it.
 */
package com.solvotec.lib.api.physics.collision;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class CollisionSystem {
    /**
     * Kept in insertion order; the same filter may be added twice, and each removal drops one
     * matching entry.
     */
    private final List<CollisionFilter> collisionFilters = new ArrayList<>();
    
    public boolean checkEntityCollision(Entity entity1, Entity entity2) {
        // A null on either side reports no collision instead of throwing.
        if (entity1 == null || entity2 == null) {
            return false;
        }
        
        AABB box1 = entity1.m_20191_();
        AABB box2 = entity2.m_20191_();
        
        return box1.m_82381_(box2);
    }
    
    public boolean checkBlockCollision(Entity entity, BlockPos blockPos) {
        if (entity == null || blockPos == null) {
            return false;
        }
        
        Level level = entity.m_9236_();
        // Positions the level rejects here report no collision without reading the block.
        if (!level.m_46805_(blockPos)) {
            return false;
        }
        
        AABB entityBox = entity.m_20191_();
        // Only the block's collision shape counts, so air and the open part of a partial block
        // never collide.
        for (AABB shapeBox : level.m_8055_(blockPos).m_60812_(level, blockPos).m_83299_()) {
            // Each shape box is shifted by blockPos before the test, so shapes are compared at the
            // block's place in the level.
            if (entityBox.m_82381_(shapeBox.m_82338_(blockPos))) {
                return true;
            }
        }
        return false;
    }
    
    public List<Entity> getCollidingEntities(Entity entity) {
        List<Entity> colliding = new ArrayList<>();
        Level level = entity.m_9236_();
        // The search box is enlarged by 1.0 only to gather candidates; each one is still confirmed
        // by checkEntityCollision, so the margin never adds false hits.
        AABB searchBox = entity.m_20191_().m_82400_(1.0);
        
        List<Entity> nearby = level.m_45933_(entity, searchBox);
        
        for (Entity nearbyEntity : nearby) {
            if (checkEntityCollision(entity, nearbyEntity)) {
                colliding.add(nearbyEntity);
            }
        }
        
        return colliding;
    }
    
    public List<BlockPos> getCollidingBlocks(Entity entity) {
        List<BlockPos> colliding = new ArrayList<>();
        Level level = entity.m_9236_();
        AABB entityBox = entity.m_20191_();
        
        // Flooring the low corner and ceiling the high corner covers every block the box reaches,
        // e.g. x from 0.3 to 1.7 scans 0 to 2; extra cells are dropped by checkBlockCollision.
        BlockPos min = new BlockPos(
            (int) Math.floor(entityBox.f_82288_),
            (int) Math.floor(entityBox.f_82289_),
            (int) Math.floor(entityBox.f_82290_)
        );
        BlockPos max = new BlockPos(
            (int) Math.ceil(entityBox.f_82291_),
            (int) Math.ceil(entityBox.f_82292_),
            (int) Math.ceil(entityBox.f_82293_)
        );
        
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (checkBlockCollision(entity, pos)) {
                colliding.add(pos.m_7949_());
            }
        }
        
        return colliding;
    }
    
    public void addCollisionFilter(CollisionFilter filter) {
        collisionFilters.add(filter);
    }
    
    public void removeCollisionFilter(CollisionFilter filter) {
        collisionFilters.remove(filter);
    }
    
    public boolean shouldIgnoreCollision(Entity entity1, Entity entity2) {
        // Returns true as soon as any filter matches; with no filters registered every pair is
        // kept.
        for (CollisionFilter filter : collisionFilters) {
            if (filter.shouldIgnore(entity1, entity2)) {
                return true;
            }
        }
        return false;
    }
    
    public interface CollisionFilter {
        boolean shouldIgnore(Entity entity1, Entity entity2);
    }
}
