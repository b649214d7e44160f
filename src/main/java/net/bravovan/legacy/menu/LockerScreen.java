/*
 * Shows the player's local cloaks as a scrollable card grid with a leading "None" card, and equips
 * the card clicked. The constructor starts a one-time background fetch of owned Store item ids
 * into a static set shared by all instances; until it arrives, Store cloaks other than the
 * equipped one stay hidden. Each call of m_93956703 clears and rebuilds the hit boxes while
 * drawing, and m_23755539 later matches clicks against whatever the last draw registered. The
 * wheel handler only nudges scroll, and the next draw clamps it to the content height.
 */
package net.bravovan.legacy.menu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_29058632;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_43718703;
import net.minecraft.unmapped.C_85740840;
import net.bravovan.legacy.Json;
import net.bravovan.legacy.cape.CapeTextures;
import net.bravovan.legacy.cape.Capes;
import net.bravovan.legacy.cape.LocalCape;
import net.bravovan.legacy.net.VeloNetwork;
import net.bravovan.legacy.ui.Gfx;
import net.bravovan.legacy.ui.Icons;
import net.bravovan.legacy.ui.VFont;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * The cloak Locker: lists the local cloaks (plus a leading "None") in a
 * scrollable grid and equips the one clicked. Store cloaks are only listed
 * when owned or currently worn.
 */
public final class LockerScreen extends C_85740840 {

    /**
     * Shared across screens and written by the fetch thread, hence volatile; null means not yet
     * loaded or every attempt so far has failed.
     */
    private static volatile Set<String> owned;
    /**
     * Stops a second fetch from starting while one is in flight; the fetch thread clears it in its
     * finally block.
     */
    private static volatile boolean loading;

    private final C_85740840 parent;
    /**
     * Parallel to boxes: entry i runs when a click lands inside boxes.get(i), each box being {x,
     * y, w, h}.
     */
    private final List<Runnable> clicks = new ArrayList<>();
    private final List<int[]> boxes = new ArrayList<>();
    /**
     * Pixel offset into the grid; the wheel handler can push it out of range, and the next draw
     * clamps it back.
     */
    private int scroll;

    public LockerScreen(C_85740840 parent) {
        this.parent = parent;
        loadOwned();
    }

    public boolean m_94022149() { return false; }

    /** Fetch the Store item ids you own (cached after the first successful load). */
    private static void loadOwned() {
        // Skips when a result is cached, a fetch is already running, or VeloNetwork has no session
        // token or base address. A failed fetch leaves owned null, so opening the screen again
        // retries.
        if (owned != null || loading || VeloNetwork.sessionToken() == null || VeloNetwork.base() == null)
            return;
        loading = true;
        // Runs on a daemon thread so the blocking HTTP send never stalls drawing and does not keep
        // the JVM alive.
        Thread t = new Thread(() -> {
            try {
                HttpResponse<String> r = VeloNetwork.HTTP.send(
                        HttpRequest.newBuilder(URI.create(VeloNetwork.base() + "/v1/store/wallet"))
                                .header("Authorization", "Bearer " + VeloNetwork.sessionToken())
                                .timeout(Duration.ofSeconds(15)).GET().build(),
                        HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                // Any other status, or any exception, leaves owned untouched. A 200 response
                // without an "owned" array still caches an empty set, so no further fetch happens.
                if (r.statusCode() == 200) {
                    JsonObject o = Json.parse(r.body());
                    Set<String> s = new HashSet<>();
                    if (o != null && o.has("owned") && o.get("owned").isJsonArray())
                        for (JsonElement e : o.getAsJsonArray("owned")) s.add(e.getAsString());
                    owned = s;
                }
            } catch (Exception ignored) {
            } finally {
                loading = false;
            }
        }, "velo-locker-wallet");
        t.setDaemon(true);
        t.start();
    }

    /** Cloaks shown in the grid, alphabetical. Store cloaks you don't own are left out
     *  unless currently equipped. */
    private List<LocalCape.Bundle> cloaks(String equippedId) {
        // Reads the volatile field once so the whole loop filters against the same snapshot, even
        // if the fetch finishes mid-loop.
        Set<String> own = owned;
        List<LocalCape.Bundle> list = new ArrayList<>();
        for (LocalCape.Bundle b : LocalCape.all()) {
            // A cloak counts as a Store cloak only when its source item id is non-null and
            // non-empty.
            boolean store = b.sourceItemId() != null && !b.sourceItemId().isEmpty();
            // Non-Store cloaks and the equipped one are always listed; other Store cloaks only once owned.
            if (store && !b.id().equals(equippedId) && (own == null || !own.contains(b.sourceItemId()))) continue;
            list.add(b);
        }
        // Sorted by display name ignoring case, so "apple" comes before "Banana".
        list.sort(Comparator.comparing(LocalCape::name, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    /**
     * Registers a clickable rectangle; on overlap the later registration wins, because the click
     * handler scans from the end.
     */
    private void hit(int x, int y, int w, int h, Runnable run) {
        boxes.add(new int[]{x, y, w, h});
        clicks.add(run);
    }

    private static boolean over(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public void m_93956703(int mouseX, int mouseY, float delta) {
        // Clearing first means only regions drawn in this frame are clickable; when no uuid is
        // found, only Back gets registered.
        boxes.clear();
        clicks.clear();

        // Gfx.dev takes the same factor that enableScissor multiplies by, so the 1.0F / Gfx.dev
        // strokes below come out one device pixel wide.
        Gfx.dev = new C_43718703(this.f_78495264).m_51467571();
        C_37925375.m_10221654(256);
        Gfx.rect(0, 0, this.f_05230747, this.f_07021018, 0x30000000);

        // The panel is at most 420 by 270 and keeps a 10-unit margin on each side on smaller
        // screens; the halving below centres it.
        int pw = Math.min(420, this.f_05230747 - 20);
        int ph = Math.min(270, this.f_07021018 - 20);
        int px = (this.f_05230747 - pw) / 2;
        int py = (this.f_07021018 - ph) / 2;
        Gfx.round(px, py, pw, ph, 12, 0xEC141418);
        Gfx.stroke(px, py, pw, ph, 12, 1.0F / Gfx.dev, 0x24FFFFFF);

        VFont title = VFont.of("geist_semibold", 9);
        VFont small = VFont.of("geist_medium", 7);
        Icons.nav("d_shirt", px + 10, py + 8, 10, 0xFFFFFFFF);
        float crumb = title.draw("Locker", px + 24, py + 13 - title.capHeight() / 2f, 0xFFFFFFFF);
        small.draw("Cloaks", px + 30 + crumb, py + 13 - small.capHeight() / 2f, 0x80FFFFFF);

        String back = "Back";
        int bw = (int) small.width(back) + 22;
        boolean bh = over(mouseX, mouseY, px + pw - bw - 8, py + 5, bw, 16);
        Gfx.round(px + pw - bw - 8, py + 5, bw, 16, 8, bh ? 0x2EFFFFFF : 0x1AFFFFFF);
        Icons.nav("d_chev_l", px + pw - bw - 4, py + 8, 10, 0xB8FFFFFF);
        small.draw(back, px + pw - bw + 6, py + 13 - small.capHeight() / 2f, 0xFFFFFFFF);
        hit(px + pw - bw - 8, py + 5, bw, 16, () -> this.f_78495264.m_52715402(parent));

        String uuid = Capes.ownUuid();
        if (uuid == null) {
            small.draw("Sign in with a Minecraft account to wear cloaks.", px + 10, py + 40, 0xB8FFFFFF);
            return;
        }

        String equipped = LocalCape.equippedId(uuid);
        List<LocalCape.Bundle> list = cloaks(equipped);
        int gridTop = py + 30;
        int gridBot = py + ph - 22;
        int cellW = 58, gap = 6;
        // Fits as many 58-wide cards with 6-wide gaps as the inner width allows, with a minimum of
        // one: a 420-wide panel gives (400 + 6) / 64 = 6 columns, and 9 cards then need (9 + 5) /
        // 6 = 2 rows.
        int cols = Math.max(1, (pw - 20 + gap) / (cellW + gap));
        int total = list.size() + 1; // +1 leading "None"
        int rows = (total + cols - 1) / cols;
        // Cards are taller than wide to hold the art and the captions below it.
        int cellH = cellW + 24;
        int contentH = rows * (cellH + gap);
        // With 2 rows the content is 2 * (82 + 6) = 176 high against a 218-high grid in a 270-high
        // panel, so maxScroll is 0 and any stored scroll is clamped back to 0 here.
        int maxScroll = Math.max(0, contentH - (gridBot - gridTop));
        this.scroll = Math.max(0, Math.min(this.scroll, maxScroll));

        int gridW = cols * cellW + (cols - 1) * gap;
        // Centres the grid: 6 columns take 6 * 58 + 5 * 6 = 378, leaving (400 - 378) / 2 = 11 on
        // each side within the inner width.
        int startX = px + 10 + (pw - 20 - gridW) / 2;
        // Clips card drawing to the grid band so partly scrolled cards do not spill over the
        // header or hint line; it must be paired with disableScissor after the loop.
        enableScissor(px, gridTop, pw, gridBot - gridTop);
        for (int i = 0; i < total; i++) {
            int col = i % cols;
            int row = i / cols;
            int x = startX + col * (cellW + gap);
            int y = gridTop + row * (cellH + gap) - this.scroll;
            if (y + cellH < gridTop || y > gridBot) continue; // off-screen: skip
            // Index 0 is the "None" card, so cloak i sits at list index i - 1.
            LocalCape.Bundle b = (i == 0) ? null : list.get(i - 1);
            String id = (b == null) ? null : b.id();
            // "None" counts as worn when no cloak is equipped.
            boolean worn = (b == null) ? (equipped == null) : b.id().equals(equipped);
            // The extra bounds check stops a card clipped by the scissor from highlighting when
            // the pointer is above or below the grid.
            boolean hover = over(mouseX, mouseY, x, y, cellW, cellH) && mouseY >= gridTop && mouseY < gridBot;

            Gfx.round(x, y, cellW, cellH, 8, worn ? 0x2BFFFFFF : (hover ? 0x1FFFFFFF : 0x12FFFFFF));
            Gfx.stroke(x, y, cellW, cellH, 8, worn ? 1 : 1.0F / Gfx.dev, worn ? 0xE6FFFFFF : 0x17FFFFFF);

            // Cloak front (10×16 texels of the 64×32 texture) drawn into a 30×48 box.
            int artX = x + (cellW - 30) / 2, artY = y + 6;
            if (b == null) {
                Gfx.round(artX, artY, 30, 48, 4, 0x14FFFFFF);
                Icons.nav("d_x", artX + 9, artY + 18, 12, 0x80FFFFFF);
            } else {
                // The key embeds the file's modification time, so an edited cloak file maps to a
                // new key rather than the earlier one.
                C_22168528 tex = CapeTextures.get(
                        "local:" + b.id() + "@" + b.file().toFile().lastModified(),
                        () -> LocalCape.art(b));
                if (tex != null) {
                    this.f_78495264.m_65924382().m_69671809(tex);
                    C_37925375.m_94088189();
                    C_37925375.m_64365553(1, 1, 1, 1);
                    C_29058632.m_83816474(artX, artY, 1, 1,
                            10, 16,
                            30, 48, 64.0F, 32.0F);
                } else {
                    Gfx.round(artX, artY, 30, 48, 4, 0x14FFFFFF);
                }
            }
            String nm = (b == null) ? "None" : LocalCape.name(b);
            nm = small.fit(nm, cellW - 6);
            small.draw(nm, x + (cellW - small.width(nm)) / 2f, y + 60,
                    worn ? 0xFFFFFFFF : 0xB8FFFFFF);
            if (worn) {
                VFont tiny = VFont.of("geist_mono_medium", 6);
                tiny.draw("WORN", x + (cellW - tiny.width("WORN")) / 2f, y + 71, 0x80FFFFFF);
            }
            // Only cards lying fully inside the grid area are clickable.
            if (y >= gridTop && y + cellH <= gridBot) {
                // For the "None" card id is null, so LocalCape.equip receives a null id.
                hit(x, y, cellW, cellH, () -> LocalCape.equip(uuid, id));
            }
        }
        disableScissor();

        // The loading text shows only while no set is cached and a fetch is running; after a
        // failed fetch it reverts to the Store hint.
        String hint = (owned == null && loading)
                ? "Loading your Store cloaks..."
                : "Get more cloaks in the Store (launcher or modern Minecraft).";
        small.draw(hint, px + 10, py + ph - 13, 0x80FFFFFF);
    }

    protected void m_23755539(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        // Scans newest first so the most recently registered box wins, and stops at the first hit
        // so one click runs at most one action.
        for (int i = boxes.size() - 1; i >= 0; i--) {
            int[] r = boxes.get(i);
            if (over(mouseX, mouseY, r[0], r[1], r[2], r[3])) {
                clicks.get(i).run();
                return;
            }
        }
    }

    @Override
    public void m_29921564() {
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            // Moves 24 per wheel event whatever the magnitude; upward wheel motion decreases
            // scroll.
            scroll += (wheel > 0 ? -24 : 24);
        }
        super.m_29921564();
    }

    @Override
    protected void m_29116903(char typed, int key) {
        // Key code 1 returns to the parent screen instead of reaching the super handler.
        if (key == 1) {
            this.f_78495264.m_52715402(parent);
            return;
        }
        super.m_29116903(typed, key);
    }

    private void enableScissor(int x, int y, int w, int h) {
        int s = new C_43718703(this.f_78495264).m_51467571();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        // Multiplies by the factor from m_51467571 and subtracts the scaled bottom edge from
        // this.f_78495264.f_74192110, because glScissor measures y from the bottom rather than the
        // top.
        GL11.glScissor(x * s,
                this.f_78495264.f_74192110 - (y + h) * s,
                w * s, h * s);
    }

    private void disableScissor() {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }
}
