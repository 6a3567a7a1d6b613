// Stand-in for Minecraft's world; not packed into the mod's jar.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Level implements BlockGetter {
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    /** Air where no block was set. */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    /**
     * Loaded where y lies inside the build height.
     */
    public boolean m_46805_(BlockPos pos) {
        return pos.getY() >= -64 && pos.getY() <= 319;
    }

    /**
     * The entities other than except whose boxes intersect box.
     */
    public List<Entity> m_45933_(Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.m_20191_().m_82381_(box)) {
                found.add(entity);
            }
        }
        return found;
    }
}
