/*
 * Stand-in for the game client (host stub). It holds the game's state - options, the world, the
 * player, the screen, the GUI and renderers - and runs a plain version of the game: runTick (the
 * 20-a-second tick) and frame (one rendered frame), called by host.Launcher. Nothing is drawn.
 * The nested classes stand for host classes that the first commit reaches only through a Minecraft
 * member and never names (the free-look hook below names EntityRenderer).
 * Added for hooks: EntityRenderer.yaw/pitch/turnPlayer/orientCamera (free look), Options.playerList (tour's
 * player list); frame calls turnPlayer, orientCamera and C_35412243.renderItem (block-hit).
 * Added for the HUD modules: server (the server joined, handed back by m_73689431).
 * Added for the drawer tests: mouseX/mouseY, the pointer frame hands to the open screen's render.
 */
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.unmapped.*;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class Minecraft {
    private static Minecraft instance;
    private static int fps;

    public final File f_25803373;
    public int f_31800787, f_74192110;
    public final Options f_58088711 = new Options();
    public final C_23014920 f_21497584 = new C_23014920();
    public final C_97866173 f_28235293 = new C_97866173(this);
    public final C_24384787 f_48619021 = new C_24384787(this);
    public final EntityRenderer f_19113424 = new EntityRenderer();
    public final MouseHelper f_62768796 = new MouseHelper();
    public final C_34267874 f_17639899 = new C_34267874();
    public final C_16190149 effectRenderer = new C_16190149();
    public final C_35412243 itemRenderer = new C_35412243();
    private final TextureManager textures = new TextureManager();
    private final C_32232284 renderManager = new C_32232284(f_21497584, textures);
    private final SoundHandler sounds = new SoundHandler();
    private final RenderItem renderItem = new RenderItem();
    private final Session session;
    private final C_06196994 framebuffer;
    public C_85740840 f_70816363;
    public C_34399650 f_26407825;
    public LocalPlayer f_28396371;
    public C_24654288 f_81460813;
    public boolean f_92501186;
    private NetHandler netHandler;
    /** The multiplayer server joined, null in singleplayer or on the title screen. */
    public ServerData server;
    public boolean running = true;
    /** Stand-in only: the pointer in GUI-scaled units, handed to the open screen's render. */
    public int mouseX, mouseY;
    private final boolean[] keys = new boolean[256];
    private boolean attackDown;

    public Minecraft(File runDir, int width, int height, Session session) {
        instance = this;
        f_25803373 = runDir;
        f_31800787 = width;
        f_74192110 = height;
        this.session = session;
        framebuffer = new C_06196994(width, height, true);
    }

    public static Minecraft m_20213497() { return instance; }
    public static int m_10005242() { return fps; }
    public static void fps(int framesLastSecond) { fps = framesLastSecond; }

    public TextureManager m_65924382() { return textures; }
    public Session m_69521290() { return session; }
    public C_06196994 m_17688331() { return framebuffer; }
    public NetHandler m_55181026() { return netHandler; }
    public ServerData m_73689431() { return server; }
    public boolean m_16222516() { return f_26407825 != null && server == null; }
    public RenderItem m_84598725() { return renderItem; }
    public SoundHandler m_08508000() { return sounds; }
    public C_32232284 m_64046137() { return renderManager; }
    public C_42232651 m_67314413() { return f_28396371; }
    public void m_12353564() { running = false; }
    public void m_87006267() { f_58088711.f_68731069 = !f_58088711.f_68731069; }

    /** Opens a screen (null = back to the game, or the title screen when there is no world). */
    public void m_52715402(C_85740840 screen) {
        if (screen == null && f_26407825 == null) screen = new C_95462098();
        if (f_70816363 != null) f_70816363.m_47002234();
        f_70816363 = screen;
        f_92501186 = screen == null;
        if (screen != null) {
            C_43718703 res = new C_43718703(this);
            screen.init(this, res.m_39119333(), res.m_16103615());
        }
    }

    /** Starts a singleplayer world at once and puts the player in it. */
    public void m_16362034(String folder, String name, C_06007608 settings) {
        f_26407825 = new C_34399650();
        f_28396371 = new LocalPlayer(this, f_26407825, new GameProfile(session.id, session.username));
        f_28396371.m_70517412(0.5, 4, 0.5);
        f_26407825.m_09670988(f_28396371);
        netHandler = new NetHandler();
        netHandler.players.put(f_28396371.m_90846921(), new C_97147141(f_28396371.m_37763343(), 0));
        m_52715402(null);
    }

    /** One game tick: input (keys, the wheel, an attack on the entity under the crosshair), then the world. */
    public void m_67975642() {
        if (f_26407825 != null) f_17639899.land(f_28396371);
        for (int k = 1; k < keys.length; k++) {
            if (Keyboard.isKeyDown(k) != keys[k]) C_23708450.m_57566831(k, keys[k] = !keys[k]);
        }
        boolean attack = Mouse.isButtonDown(0);
        C_23708450.m_57566831(-100, attack);
        C_23708450.m_57566831(-99, Mouse.isButtonDown(1));
        if (attack && !attackDown && f_70816363 == null && f_81460813 != null && f_81460813.f_38514196 != null) {
            f_17639899.m_41462154(f_28396371, f_81460813.f_38514196);
        }
        attackDown = attack;
        if (f_70816363 != null) {
            f_70816363.m_29921564();
        } else if (f_28396371 != null) {
            int wheel = Mouse.getEventDWheel();
            if (wheel != 0) f_28396371.f_29439708.m_49669981(wheel);
        }
        Mouse.wheel(0);
        if (f_26407825 != null) {
            f_26407825.time++;
            for (C_42232651 e : new ArrayList<>(f_26407825.entities)) e.tick();
            f_81460813 = pick();
        }
    }

    /** One frame: the world, the in-game GUI, then the open screen. */
    public void frame(float tickDelta) {
        f_21497584.drawn.clear();
        f_21497584.at.clear();
        if (f_26407825 != null && f_28396371 != null) {
            f_19113424.turnPlayer(this);
            f_19113424.fov = f_58088711.f_24379561 * f_28396371.m_92598320();
            f_19113424.orientCamera(m_67314413());
            f_48619021.m_75596854(m_67314413(), new C_93187338(), tickDelta);
            if (f_81460813 != null && !f_58088711.f_06955029) f_48619021.m_89199588(f_28396371, f_81460813, 0, tickDelta);
            if (f_58088711.f_33865429 == 0 && !f_58088711.f_06955029) itemRenderer.renderItem(tickDelta);
            if (f_28396371.fire > 0 && f_58088711.f_33865429 == 0) itemRenderer.m_71594834(tickDelta);
            if (!f_58088711.f_06955029 || f_70816363 != null) f_28235293.m_94668477(tickDelta);
        }
        if (f_70816363 != null) f_70816363.m_93956703(mouseX, mouseY, tickDelta);
    }

    /** What the crosshair is over: an entity within 3 blocks, else the floor within 5, else nothing. */
    private C_24654288 pick() {
        C_94584382 eye = f_28396371.m_53162711(1F), look = f_28396371.m_95361306(1F);
        for (C_42232651 e : f_26407825.entities) {
            if (e == f_28396371) continue;
            C_94584382 mid = new C_94584382(e.f_78826675, e.f_31030949 + e.height / 2, e.f_97691941);
            double d = eye.m_74339345(mid);
            double dot = ((mid.f_96140729 - eye.f_96140729) * look.f_96140729 + (mid.f_95060918 - eye.f_95060918) * look.f_95060918
                    + (mid.f_88390642 - eye.f_88390642) * look.f_88390642) / d;
            if (d <= 3 && dot > 0.95) return new C_24654288(C_24654288.C_25850426.f_19478796, mid, null, e);
        }
        double t = look.f_95060918 < 0 ? (4 - eye.f_95060918) / look.f_95060918 : -1;
        if (t >= 0 && t <= 5) {
            C_94584382 at = new C_94584382(eye.f_96140729 + look.f_96140729 * t, 4, eye.f_88390642 + look.f_88390642 * t);
            C_32594356 pos = new C_32594356((int) Math.floor(at.f_96140729), 3, (int) Math.floor(at.f_88390642));
            return new C_24654288(C_24654288.C_25850426.f_13890456, at, pos, null);
        }
        return new C_24654288(C_24654288.C_25850426.MISS, eye, null, null);
    }

    /** The game options, with vanilla's defaults. */
    public static final class Options {
        public int f_33865429, f_35709851 = 120, f_03019041 = 2, f_27112824 = 2, f_02308280;
        public boolean f_06955029, f_63869242, f_49392766, f_76039125 = true, f_53941007 = true, f_95039331, f_68731069;
        public float f_38408446 = 0.5F, f_24379561 = 70F;
        public final C_23708450 f_15607202 = new C_23708450(17), f_20678369 = new C_23708450(30), f_46759128 = new C_23708450(31),
                f_25268871 = new C_23708450(32), f_94470987 = new C_23708450(57), f_89071996 = new C_23708450(42),
                f_50204069 = new C_23708450(29), f_16700522 = new C_23708450(-100), f_49149367 = new C_23708450(-99),
                f_94002620 = new C_23708450(0);
        /** The player list key (Tab). */
        public final C_23708450 playerList = new C_23708450(15);
        /** Stand-in only: times the options were saved. */
        public int saves;

        public void m_18664673() { saves++; }
    }

    /** The signed-in account: name and uuid (handed out dashless, as the game does). */
    public static final class Session {
        public final String username;
        public final UUID id;

        public Session(String username, UUID id) {
            this.username = username;
            this.id = id;
        }

        public String m_27174212() { return id.toString().replace("-", ""); }
    }

    /** The connection's player list. */
    public static final class NetHandler {
        public final Map<UUID, C_97147141> players = new HashMap<>();

        public C_97147141 m_00890679(UUID id) { return players.get(id); }
    }

    /** The multiplayer server's entry; f_01631523 is its address. */
    public static final class ServerData {
        public String f_01631523;
    }

    /** The world's camera renderer: no post-processing shader, the frame's field of view, the mouse turning the player, the camera. */
    public static final class EntityRenderer {
        public float fov;
        /** Stand-in only: the yaw and pitch the camera was last placed at. */
        public float yaw, pitch;

        public boolean m_84259157() { return false; }

        /** While the game has the mouse, its motion since the last frame turns the player. */
        public void turnPlayer(Minecraft mc) {
            if (mc.f_92501186) mc.f_28396371.turn(Mouse.getDX(), Mouse.getDY());
        }

        /** Places the camera at the view entity's yaw and pitch (in third person it looks at the entity from there). */
        public void orientCamera(C_42232651 view) {
            yaw = view.f_80130373;
            pitch = view.f_03549461;
        }
    }

    public static final class MouseHelper {
        public boolean grabbed = true;

        public void m_82000274() { grabbed = false; }
    }

    public static final class TextureManager {
        public final Map<C_22168528, BufferedImage> dynamic = new HashMap<>();
        public C_22168528 bound;

        public void m_69671809(C_22168528 texture) { bound = texture; }

        public C_22168528 m_87114534(String name, C_66554568 texture) {
            C_22168528 id = new C_22168528("dynamic/" + name + "_" + (dynamic.size() + 1));
            dynamic.put(id, texture.image);
            return id;
        }
    }

    public static final class SoundHandler {
        public final List<C_70106630> played = new ArrayList<>();

        public void m_76360080(C_70106630 sound) { played.add(sound); }
    }

    /** Draws item icons and their count or durability overlay. */
    public static final class RenderItem {
        public int icons;

        public void m_28591838(C_88708284 stack, int x, int y) { if (stack != null) icons++; }
        public void m_69117106(C_23014920 font, C_88708284 stack, int x, int y, String text) {}
    }

    /** The player this client controls; chat it sends comes back from the world as a chat line. */
    public static final class LocalPlayer extends C_23527099 {
        private final Minecraft mc;
        public final List<String> sent = new ArrayList<>();

        public LocalPlayer(Minecraft mc, C_64041439 world, GameProfile profile) {
            super(world, profile);
            this.mc = mc;
        }

        public void m_83442988(String message) {
            sent.add(message);
            mc.f_28235293.m_20387035().m_01836522(new C_69136080("<" + m_98997855() + "> " + message));
        }
    }
}
