/*
 * Stand-in for the game's Screen (host stub): the client, the scaled size, the buttons, and the
 * input callbacks the game calls. Esc closes a screen; a click on a button hands it to m_30778170.
 */
package net.minecraft.unmapped;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.lwjgl.input.Keyboard;

public class C_85740840 extends C_29058632 {
    /** Stand-in only: the clipboard when the system has none (headless). */
    private static String clipboard = "";
    public Minecraft f_78495264;
    public int f_05230747, f_07021018;
    public List<C_85125467> f_78519977 = new ArrayList<>();

    /** Sets the client and size, then builds the screen. */
    public void init(Minecraft mc, int width, int height) {
        f_78495264 = mc;
        f_05230747 = width;
        f_07021018 = height;
        f_78519977.clear();
        m_41805697();
    }

    public void m_41805697() {}
    public void m_93956703(int mouseX, int mouseY, float tickDelta) {}
    public void m_29921564() {}
    public boolean m_94022149() { return true; }
    public void m_47002234() {}

    protected void m_23755539(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        for (C_85125467 b : new ArrayList<>(f_78519977)) {
            if (b.contains(mouseX, mouseY)) {
                m_30778170(b);
                return;
            }
        }
    }

    protected void m_52921597(int mouseX, int mouseY, int button, long duration) {}
    protected void m_47537840(int mouseX, int mouseY, int button) {}

    protected void m_29116903(char chr, int key) {
        if (key == Keyboard.KEY_ESCAPE) f_78495264.m_52715402(null);
    }

    protected void m_30778170(C_85125467 button) {}

    /** Stand-in only: the game's input dispatch, used by the stand-in game and tests. */
    public void click(int mouseX, int mouseY, int button) { m_23755539(mouseX, mouseY, button); }
    public void drag(int mouseX, int mouseY, int button) { m_52921597(mouseX, mouseY, button, 0); }
    public void release(int mouseX, int mouseY, int button) { m_47537840(mouseX, mouseY, button); }
    public void type(char chr, int key) { m_29116903(chr, key); }

    public static boolean m_74343108() { return Keyboard.isKeyDown(29) || Keyboard.isKeyDown(157); }

    public static String m_38845775() {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Throwable e) {
            return clipboard;
        }
    }

    public static void m_80874759(String text) {
        clipboard = text;
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        } catch (Throwable ignored) {
        }
    }
}
