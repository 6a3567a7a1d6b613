// Stand-in for Minecraft's block state; not packed into the mod's jar.
package net.minecraft.world.level.block.state;

public class BlockState {
}
