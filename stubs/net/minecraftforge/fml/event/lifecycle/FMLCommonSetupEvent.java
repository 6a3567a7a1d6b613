// Stand-in for Forge's common setup event; not packed into the mod's jar.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
