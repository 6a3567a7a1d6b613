// Stand-in for Minecraft's client player; not packed into the mod's jar.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    /**
     * Shows the message in chat, here one line on standard output.
     */
    public void m_213846_(Component message) {
        System.out.println("[CHAT] " + message.getString());
    }
}
