/* Stand-in for com.sun.image.codec.jpeg (gone from the JDK since Java 7): the encoder Graph.java makes, handed on to javax.imageio. */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public class JPEGImageEncoder {
	private final OutputStream _out;

	JPEGImageEncoder(OutputStream out) { _out = out; }

	public void encode(BufferedImage bi) throws IOException {
		BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.createGraphics().drawImage(bi, 0, 0, null);
		if (!ImageIO.write(rgb, "jpg", _out)) throw new IOException("no JPEG writer");
	}
}
