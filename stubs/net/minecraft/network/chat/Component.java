// Stand-in for Minecraft's chat text; not packed into the mod's jar.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    /** Literal text. */
    static Component m_237113_(String text) {
        return () -> text;
    }
}
