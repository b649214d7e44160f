/* Stand-in for the game's chat text component (host stub): text, a style and sibling parts; iterating yields this and its siblings. */
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class C_95231345 implements Iterable<C_95231345> {
    protected final String text;
    private final List<C_95231345> siblings = new ArrayList<>();
    private final Style style = new Style();

    public C_95231345(String text) { this.text = text; }

    public String m_30058393() {
        StringBuilder b = new StringBuilder();
        for (C_95231345 part : this) b.append(part.text);
        return b.toString();
    }

    public String m_42269114() { return m_30058393(); }
    public Style m_07293437() { return style; }

    public C_95231345 m_17670681(C_95231345 sibling) {
        siblings.add(sibling);
        return this;
    }

    public C_95231345 m_92888947() {
        C_95231345 copy = new C_95231345(text);
        for (C_95231345 s : siblings) copy.m_17670681(s.m_92888947());
        return copy;
    }

    @Override public Iterator<C_95231345> iterator() {
        List<C_95231345> all = new ArrayList<>();
        all.add(this);
        for (C_95231345 s : siblings) for (C_95231345 p : s) all.add(p);
        return all.iterator();
    }

    /** Click and hover events of a part; null when it has none. */
    public static final class Style {
        public Object click, hover;

        public Object m_71913557() { return click; }
        public Object m_57419225() { return hover; }
    }
}
