// Stand-in for Minecraft's block shape; not packed into the mod's jar.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(AABB... boxes) {
        this.boxes = List.of(boxes);
    }

    /** The boxes that make up the shape, relative to its block's corner; none for an empty shape. */
    public List<AABB> m_83299_() {
        return boxes;
    }
}
