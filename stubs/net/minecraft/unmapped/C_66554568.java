/* Stand-in for the game's dynamic texture (host stub): an image to upload. */
package net.minecraft.unmapped;

import java.awt.image.BufferedImage;

public class C_66554568 {
    public final BufferedImage image;

    public C_66554568(BufferedImage image) { this.image = image; }
}
