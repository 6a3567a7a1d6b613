// Stand-in for Minecraft's game client; not packed into the mod's jar.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    /** The player, null until one is in a world. */
    public LocalPlayer f_91074_;

    /**
     * The new client is the running one from then on.
     */
    public Minecraft() {
        instance = this;
    }

    /** The running client, null while none runs. */
    public static Minecraft m_91087_() {
        return instance;
    }
}
