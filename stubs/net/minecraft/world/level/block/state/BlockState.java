// Stand-in for Minecraft's block state; not packed into the mod's jar.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    /** Air: nothing to collide with. */
    public static final BlockState AIR = new BlockState(new VoxelShape());

    private final VoxelShape collisionShape;

    /** A full solid block. */
    public BlockState() {
        this(new VoxelShape(new AABB(0, 0, 0, 1, 1, 1)));
    }

    public BlockState(VoxelShape collisionShape) {
        this.collisionShape = collisionShape;
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return collisionShape;
    }
}
