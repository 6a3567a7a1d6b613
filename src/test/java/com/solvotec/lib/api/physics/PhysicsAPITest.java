/*
 * Exercises SolvotecLib.PHYSICS_API on the stub Level, Entity and BlockState. It covers per-entity
 * settings and summed forces, per-state block settings with their defaults, box overlap between
 * entities and against block shapes, the lists of colliding entities and blocks, and collision
 * filters. JUnit builds a new instance per test method, so each test gets a fresh Level. The API,
 * however, is read from a static field, so tests clear the settings and remove the filters they
 * add.
 */
package com.solvotec.lib.api.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvotec.lib.SolvotecLib;
import com.solvotec.lib.api.physics.block.BlockPhysics;
import com.solvotec.lib.api.physics.collision.CollisionSystem;
import com.solvotec.lib.api.physics.entity.EntityPhysics;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

class PhysicsAPITest {
    private static final EntityType<Entity> BOX = new EntityType<>("test:box");
    private final PhysicsAPI physics = SolvotecLib.PHYSICS_API;
    private final Level level = new Level();

    /**
     * Adding the entity to the level is what lets the level's entity search find it.
     */
    private Entity entity(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        Entity entity = new Entity(BOX, level);
        entity.setBoundingBox(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void entityPhysicsKeepsSettingsPerEntityAndAddsForces() {
        EntityPhysics entities = physics.getEntityPhysics();
        Entity pig = entity(0, 64, 0, 1, 65, 1);
        Entity cow = entity(5, 64, 5, 6, 65, 6);
        // Pig gets custom gravity, velocity and drag plus two forces, while cow gets only a force,
        // which should leave its other values at their defaults.
        physics.setEntityGravity(pig, 0.04);
        physics.setEntityVelocity(pig, new Vec3(1, 0, 0));
        physics.applyForce(pig, new Vec3(1, 2, 3));
        physics.applyForce(pig, new Vec3(1, 0, -1));
        entities.setDrag(pig, 0.5);
        physics.applyForce(cow, new Vec3(0, 1, 0));

        EntityPhysics.EntityPhysicsData data = entities.getPhysicsData(pig);
        assertEquals(0.04, data.gravity);
        assertEquals(1, data.velocity.x);
        assertEquals(0.5, data.drag);
        assertTrue(data.hasCustomGravity && data.hasCustomVelocity && data.hasCustomDrag);
        // The two forces add up: (1,2,3) + (1,0,-1) = (2,2,2).
        assertEquals(2, data.accumulatedForce.x);
        assertEquals(2, data.accumulatedForce.y);
        assertEquals(2, data.accumulatedForce.z);
        EntityPhysics.EntityPhysicsData cowData = entities.getPhysicsData(cow);
        // 0.08 is the expected default gravity when none was set.
        assertEquals(0.08, cowData.gravity);
        assertFalse(cowData.hasCustomGravity);
        // An entity never given a setting or force is expected to have no data at all.
        assertNull(entities.getPhysicsData(entity(9, 64, 9, 10, 65, 10)));

        entities.removePhysics(pig);
        assertNull(entities.getPhysicsData(pig));
        assertNotNull(entities.getPhysicsData(cow));
        entities.clearAll();
        assertNull(entities.getPhysicsData(cow));
    }

    @Test
    void blockPhysicsKeepsSettingsPerState() {
        BlockPhysics blocks = physics.getBlockPhysics();
        BlockState ice = new BlockState();
        BlockState sand = new BlockState();
        // Arguments are friction then bounciness, as the checks below show.
        physics.setBlockPhysics(ice, 0.98, 0.1);
        blocks.setGravityAffected(sand, true);
        blocks.setMass(sand, 5.0);

        BlockPhysics.BlockPhysicsData iceData = blocks.getPhysicsData(ice);
        assertEquals(0.98, iceData.friction);
        assertEquals(0.1, iceData.bounciness);
        // Values that were not set should be defaults: mass 1.0, gravity off, and friction 0.6 for
        // sand.
        assertEquals(1.0, iceData.mass);
        assertFalse(iceData.gravityAffected);
        BlockPhysics.BlockPhysicsData sandData = blocks.getPhysicsData(sand);
        assertEquals(0.6, sandData.friction);
        assertEquals(5.0, sandData.mass);
        assertTrue(sandData.gravityAffected);
        assertTrue(blocks.hasCustomPhysics(ice) && blocks.hasCustomPhysics(sand));
        // These states are all full cubes and the stub BlockState has no equals, so settings are
        // expected per state object.
        assertFalse(blocks.hasCustomPhysics(new BlockState()));

        blocks.removePhysics(ice);
        assertNull(blocks.getPhysicsData(ice));
        assertFalse(blocks.hasCustomPhysics(ice));
        blocks.clearAll();
        assertNull(blocks.getPhysicsData(sand));
    }

    @Test
    void entitiesCollideWhenTheirBoxesOverlap() {
        Entity a = entity(0, 64, 0, 1, 65, 1);
        // These boxes overlap by half a block on every axis; the next one only touches a at x = 1,
        // which counts as no collision.
        assertTrue(physics.checkEntityCollision(a, entity(0.5, 64.5, 0.5, 1.5, 65.5, 1.5)));
        assertFalse(physics.checkEntityCollision(a, entity(1, 64, 0, 2, 65, 1)));
        assertFalse(physics.checkEntityCollision(a, null));
    }

    @Test
    void entityCollidesWithOverlappedLoadedBlocksOnly() {
        // The box spans y 64 to 65.8 and x, z 0.2 to 0.8, so it reaches into the full block at y
        // 65 but not up to y 66.
        Entity a = entity(0.2, 64, 0.2, 0.8, 65.8, 0.8);
        level.m_46597_(new BlockPos(0, 65, 0), new BlockState());
        assertTrue(physics.checkBlockCollision(a, new BlockPos(0, 65, 0)));
        // No block was set here, so the stub Level returns air, whose empty shape meets nothing.
        assertFalse(physics.checkBlockCollision(a, new BlockPos(0, 64, 0)));
        // A thin wall at x 0.9 to 1 within the cell stays clear of the entity's x range of 0.2 to
        // 0.8, so overlapping the cell alone is not enough.
        level.m_46597_(new BlockPos(0, 64, 0), new BlockState(new VoxelShape(new AABB(0.9, 0, 0, 1, 1, 1))));
        assertFalse(physics.checkBlockCollision(a, new BlockPos(0, 64, 0)));
        assertFalse(physics.checkBlockCollision(a, new BlockPos(0, 66, 0)));
        assertFalse(physics.checkBlockCollision(a, new BlockPos(1, 64, 0)));
        assertFalse(physics.checkBlockCollision(a, null));

        Entity high = entity(0.2, 400.2, 0.2, 0.8, 400.8, 0.8);
        // y 400 lies outside the -64 to 319 range the stub Level reports as loaded.
        assertFalse(physics.checkBlockCollision(high, new BlockPos(0, 400, 0)));
    }

    @Test
    void collidingEntitiesAreThoseOverlappingItOthersNearbyAreLeftOut() {
        CollisionSystem collisions = physics.getCollisionSystem();
        Entity a = entity(0, 64, 0, 1, 65, 1);
        Entity overlapping = entity(0.5, 64, 0.5, 1.5, 65, 1.5);
        // This entity starts 0.5 past a's edge at x 1, and the last one is far off; neither should
        // be listed, and neither should a itself.
        entity(1.5, 64, 0, 2.5, 65, 1);
        entity(10, 64, 10, 11, 65, 11);

        assertEquals(List.of(overlapping), collisions.getCollidingEntities(a));
    }

    @Test
    void collidingBlocksCoverEveryCellTheBoxReachesOnNegativeCoordinatesToo() {
        // The box spans x -0.5 to 0.5 and y 64.2 to 64.8, reaching cells x -1 and 0 at y 64 only;
        // the block at y 65 lies above it.
        Entity a = entity(-0.5, 64.2, 0.2, 0.5, 64.8, 0.8);
        level.m_46597_(new BlockPos(-1, 64, 0), new BlockState());
        level.m_46597_(new BlockPos(0, 64, 0), new BlockState());
        level.m_46597_(new BlockPos(0, 65, 0), new BlockState());
        List<BlockPos> blocks = physics.getCollisionSystem().getCollidingBlocks(a);

        assertEquals(Set.of(new BlockPos(-1, 64, 0), new BlockPos(0, 64, 0)), Set.copyOf(blocks));
        assertEquals(2, blocks.size());
        // Air has an empty shape, so this cell drops out of the result.
        level.m_46597_(new BlockPos(0, 64, 0), BlockState.AIR);
        assertEquals(List.of(new BlockPos(-1, 64, 0)), physics.getCollisionSystem().getCollidingBlocks(a));
    }

    @Test
    void filtersDecideWhichCollisionsAreIgnored() {
        CollisionSystem collisions = physics.getCollisionSystem();
        Entity ghost = entity(0, 64, 0, 1, 65, 1);
        Entity wall = entity(0, 64, 0, 1, 65, 1);
        // never asks to ignore no pair, and ghosts asks to ignore every pair that includes ghost.
        CollisionSystem.CollisionFilter never = (first, second) -> false;
        CollisionSystem.CollisionFilter ghosts = (first, second) -> first == ghost || second == ghost;
        assertFalse(collisions.shouldIgnoreCollision(ghost, wall));

        collisions.addCollisionFilter(never);
        collisions.addCollisionFilter(ghosts);
        // One filter returning true should be enough to ignore the pair, in either argument order.
        assertTrue(collisions.shouldIgnoreCollision(wall, ghost));
        assertFalse(collisions.shouldIgnoreCollision(wall, wall));

        collisions.removeCollisionFilter(ghosts);
        assertFalse(collisions.shouldIgnoreCollision(wall, ghost));
        // Removing the last filter leaves no filters on the shared API for other tests.
        collisions.removeCollisionFilter(never);
    }
}
