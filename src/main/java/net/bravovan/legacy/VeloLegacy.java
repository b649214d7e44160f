/*
 * Wires the client's lifecycle. On READY it registers the modules and starts the network. Every
 * tick it updates the modules and watches for the drawer key. On STOP it stops the network and
 * saves the modules.
 */
package net.bravovan.legacy;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.ornithemc.osl.entrypoints.api.client.ClientModInitializer;
import net.ornithemc.osl.lifecycle.api.client.MinecraftClientEvents;
import net.bravovan.legacy.dev.LegacyTour;
import net.bravovan.legacy.feature.Modules;
import net.bravovan.legacy.menu.DrawerScreen;
import net.bravovan.legacy.net.VeloNetwork;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Keyboard;
import org.spongepowered.asm.mixin.MixinEnvironment;

public final class VeloLegacy implements ClientModInitializer {

    public static final Logger LOGGER = LogManager.getLogger("Velo Client");
    /**
     * Right Shift state from the previous tick, used to detect the press edge.
     */
    private static boolean menuKeyDown;

    @Override
    public void initClient() {
        MinecraftClientEvents.READY.register((Consumer<Minecraft>) client -> {
            Modules.register();
            VeloNetwork.start();
            // Runs only when the JVM is started with -Dvelo.mixinAudit=true.
            if (Boolean.getBoolean("velo.mixinAudit")) {
                MixinEnvironment.getCurrentEnvironment().audit();
                LOGGER.info("Velo mixin audit done");
            }
        });
        // Installed right away during initClient, not deferred to READY.
        LegacyTour.install();

        MinecraftClientEvents.TICK_END.register((Consumer<Minecraft>) mc -> {
            Modules.tick(mc);

            // RIGHT_SHIFT opens the module drawer, read straight from the
            // keyboard; only on the press edge, with no screen open and a
            // world loaded.
            boolean down = Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
            // The drawer is never opened while no modules are registered.
            if (down && !menuKeyDown && mc.f_70816363 == null && mc.f_26407825 != null
                    && !Modules.all().isEmpty())
                mc.m_52715402(new DrawerScreen());
            // Updated every tick, even when nothing opened, so a held key counts as a single
            // press.
            menuKeyDown = down;
        });
        MinecraftClientEvents.STOP.register((Consumer<Minecraft>) mc -> {
            // The network is stopped before module state is saved.
            VeloNetwork.stop();
            Modules.saveNow();
        });

        LOGGER.info("Velo Client for 1.8.9 loaded");
    }
}
