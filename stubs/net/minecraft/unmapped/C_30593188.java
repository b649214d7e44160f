/* Stand-in for the game's scoreboard objective (host stub): a title and the scores shown in the sidebar. */
package net.minecraft.unmapped;

import java.util.LinkedHashMap;
import java.util.Map;

public class C_30593188 {
    public final String title;
    public final Map<String, Integer> scores = new LinkedHashMap<>();

    public C_30593188(String title) { this.title = title; }
}
