/*
 * Checks the locker screen against three local cloaks made by TestGame.cloak: "sky" with no
 * metadata, "ember" named Aurora, and "crown" tied to a store item. Cards are ordered by name, and
 * the unowned store cloak gets no card. Clicking a card equips and saves that cloak, and card 0
 * unequips.
 */
package net.bravovan.legacy.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.bravovan.legacy.Json;
import net.bravovan.legacy.TestGame;
import net.bravovan.legacy.VeloPaths;
import net.bravovan.legacy.cape.Capes;
import net.bravovan.legacy.cape.LocalCape;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class LockerScreenTest {

    @Test
    void listsLocalCloaksAndTheClickedCardIsWornAndSaved() throws Exception {
        Minecraft mc = TestGame.world();
        TestGame.cloak("sky", 0xFF3366CC, null);
        TestGame.cloak("ember", 0xFFCC3300, "{\"name\":\"Aurora\"}");
        TestGame.cloak("crown", 0xFFFFD700, "{\"name\":\"Crown\",\"sourceItemId\":\"cape_crown\"}");
        LockerScreen locker = new LockerScreen(null);
        mc.m_52715402(locker);
        String uuid = Capes.ownUuid();

        click(mc, locker, 1);
        // Card 0 is the unequip card, so card 1 is the first cloak by name.
        assertEquals("ember", LocalCape.equippedId(uuid), "sorted by name: Aurora first");
        click(mc, locker, 2);
        click(mc, locker, 3);
        // Card 2 is sky. Card 3 would be crown, which has no card, so clicking there changes
        // nothing.
        assertEquals("sky", LocalCape.equippedId(uuid), "the Store cloak not owned has no card");
        assertEquals("sky", Json.string(Json.read(VeloPaths.accountConfig(uuid, "cosmetics-cape.json")), "capeId"));
        mc.frame(1F);
        // After a frame, the worn texture's pixel at (1, 1) matches sky's colour.
        assertEquals(0xFF3366CC, mc.m_65924382().dynamic.get(mc.f_28396371.capeTexture()).getRGB(1, 1));

        click(mc, locker, 0);
        assertNull(LocalCape.equippedId(uuid));
        assertNull(mc.f_28396371.capeTexture());
    }

    /** Draws a frame, then clicks a card: at 427x240 (GUI scale 3) the grid's first row starts at (24, 40), 64 apart. */
    private static void click(Minecraft mc, LockerScreen locker, int card) {
        // A frame first, so the grid is laid out before the click.
        mc.frame(1F);
        // For example, card 1 gives x = 24 + 64 + 29 = 117, inside that card's column in the first
        // row at y 80.
        locker.click(24 + 64 * card + 29, 80, 0);
    }
}
