// Stand-in for Forge's physical side marker; not packed into the mod's jar.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
