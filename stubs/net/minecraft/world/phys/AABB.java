// Stand-in for Minecraft's axis-aligned box; not packed into the mod's jar.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.f_82288_ = Math.min(minX, maxX);
        this.f_82289_ = Math.min(minY, maxY);
        this.f_82290_ = Math.min(minZ, maxZ);
        this.f_82291_ = Math.max(minX, maxX);
        this.f_82292_ = Math.max(minY, maxY);
        this.f_82293_ = Math.max(minZ, maxZ);
    }

    /** Moved by the block position's coordinates. */
    public AABB m_82338_(BlockPos pos) {
        return new AABB(f_82288_ + pos.getX(), f_82289_ + pos.getY(), f_82290_ + pos.getZ(),
            f_82291_ + pos.getX(), f_82292_ + pos.getY(), f_82293_ + pos.getZ());
    }

    /**
     * True where the boxes overlap on all three axes; boxes that only touch do not.
     */
    public boolean m_82381_(AABB other) {
        return f_82288_ < other.f_82291_ && f_82291_ > other.f_82288_
            && f_82289_ < other.f_82292_ && f_82292_ > other.f_82289_
            && f_82290_ < other.f_82293_ && f_82293_ > other.f_82290_;
    }

    /** Grown by amount on every side. */
    public AABB m_82400_(double amount) {
        return new AABB(f_82288_ - amount, f_82289_ - amount, f_82290_ - amount,
            f_82291_ + amount, f_82292_ + amount, f_82293_ + amount);
    }
}
