/* Stand-in for com.sun.image.codec.jpeg (gone from the JDK since Java 7): the encoder Graph.java makes, handed on to javax.imageio. */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
