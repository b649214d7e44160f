/*
 * Stand-in for the host's launcher (the game's main and the loader's entrypoint call): creates the
 * game, calls the mod's client-init entrypoints, fires READY, shows the title screen, then runs 20
 * ticks a second with a frame each (TICK_END after each tick) until the game is told to stop, and
 * fires STOP (Ctrl-C stops it too). The game folder is -Dvelo.gameDir (default ./run); the account is -Dvelo.user.
 */
package host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.ornithemc.osl.entrypoints.api.client.ClientModInitializer;
import net.ornithemc.osl.lifecycle.api.client.MinecraftClientEvents;

public final class Launcher {

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Minecraft mc = start(new File(System.getProperty("velo.gameDir", "run")));
        // Ctrl-C closes the game as its window would: the loop ends and STOP fires.
        Thread main = Thread.currentThread();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            mc.m_12353564();
            try {
                main.join(5000);
            } catch (InterruptedException ignored) {
            }
        }));
        long next = System.nanoTime(), second = next;
        int frames = 0;
        while (mc.running) {
            step(mc);
            frames++;
            next += 50_000_000L;
            long now = System.nanoTime();
            if (now - second >= 1_000_000_000L) {
                Minecraft.fps(frames);
                frames = 0;
                second = now;
            }
            if (next > now) Thread.sleep((next - now) / 1_000_000L);
        }
        stop(mc);
    }

    public static Minecraft start(File gameDir) throws Exception {
        gameDir.mkdirs();
        String user = System.getProperty("velo.user", "Player");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + user).getBytes(StandardCharsets.UTF_8));
        Minecraft mc = new Minecraft(gameDir, 1280, 720, new Minecraft.Session(user, id));
        for (String name : Agent.entrypoints("client-init")) {
            ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).initClient();
        }
        MinecraftClientEvents.READY.invoker(mc);
        mc.m_52715402(null);
        return mc;
    }

    /** One tick, TICK_END, then one frame. */
    public static void step(Minecraft mc) {
        mc.m_67975642();
        MinecraftClientEvents.TICK_END.invoker(mc);
        mc.frame(1F);
    }

    public static void stop(Minecraft mc) {
        MinecraftClientEvents.STOP.invoker(mc);
    }
}
