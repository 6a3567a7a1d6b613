// Stand-in for Minecraft's entity; not packed into the mod's jar.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * This stub Entity is concrete and directly constructible, unlike Minecraft, where Entity is
 * abstract.
 */
public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private AABB boundingBox = new AABB(0, 0, 0, 0, 0, 0);

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public void setBoundingBox(AABB boundingBox) {
        this.boundingBox = boundingBox;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public AABB m_20191_() {
        return boundingBox;
    }

    public Level m_9236_() {
        return level;
    }
}
