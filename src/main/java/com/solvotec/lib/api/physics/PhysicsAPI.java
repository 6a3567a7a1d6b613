/*
 * Gathers one EntityPhysics, one BlockPhysics and one CollisionSystem behind a single object, and
 * its shortcut methods forward their arguments unchanged to the matching component.
 */
package com.solvotec.lib.api.physics;

import com.solvotec.lib.api.physics.block.BlockPhysics;
import com.solvotec.lib.api.physics.collision.CollisionSystem;
import com.solvotec.lib.api.physics.entity.EntityPhysics;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class PhysicsAPI {
    /**
     * All three are created once in the constructor and kept for the object's lifetime, so the
     * getters and the shortcut methods act on the same instances.
     */
    private final EntityPhysics entityPhysics;
    private final BlockPhysics blockPhysics;
    private final CollisionSystem collisionSystem;
    
    public PhysicsAPI() {
        this.entityPhysics = new EntityPhysics();
        this.blockPhysics = new BlockPhysics();
        this.collisionSystem = new CollisionSystem();
    }
    
    public EntityPhysics getEntityPhysics() {
        return entityPhysics;
    }
    
    public BlockPhysics getBlockPhysics() {
        return blockPhysics;
    }
    
    public CollisionSystem getCollisionSystem() {
        return collisionSystem;
    }
    
    /**
     * A setting made here is seen by anyone holding the EntityPhysics from getEntityPhysics,
     * because it is the same object.
     */
    public void setEntityGravity(Entity entity, double gravity) {
        entityPhysics.setGravity(entity, gravity);
    }
    
    public void setEntityVelocity(Entity entity, Vec3 velocity) {
        entityPhysics.setVelocity(entity, velocity);
    }
    
    public void applyForce(Entity entity, Vec3 force) {
        entityPhysics.applyForce(entity, force);
    }
    
    public void setBlockPhysics(BlockState state, double friction, double bounciness) {
        // setPhysicsProperties creates the state's entry when it is absent and marks the entry as
        // custom.
        blockPhysics.setPhysicsProperties(state, friction, bounciness);
    }
    
    /**
     * The result is whatever the shared CollisionSystem returns.
     */
    public boolean checkEntityCollision(Entity entity1, Entity entity2) {
        return collisionSystem.checkEntityCollision(entity1, entity2);
    }
    
    public boolean checkBlockCollision(Entity entity, BlockPos pos) {
        return collisionSystem.checkBlockCollision(entity, pos);
    }
}
