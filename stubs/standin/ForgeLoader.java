// Stand-in for the Forge mod loader: the host's part of loading @Mod classes, and no more.
// Not packed into the mod's jar.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Plays a running game client with a player in a world, constructs each @Mod class named in the
 * arguments with its own FMLJavaModLoadingContext, then posts FMLCommonSetupEvent on each mod's bus.
 */
public class ForgeLoader {
    public static void main(String[] args) throws Exception {
        new Minecraft().f_91074_ = new LocalPlayer();

        List<FMLJavaModLoadingContext> contexts = new ArrayList<>();
        for (String className : args) {
            Class<?> modClass = Class.forName(className);
            if (!modClass.isAnnotationPresent(Mod.class)) {
                throw new IllegalArgumentException(className + " is not a @Mod class");
            }
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
            modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            contexts.add(context);
        }
        for (FMLJavaModLoadingContext context : contexts) {
            context.getModEventBus().post(new FMLCommonSetupEvent());
        }
    }
}
