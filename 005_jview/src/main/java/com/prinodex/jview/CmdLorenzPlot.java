/*
 * A page command that draws a Lorenz plot: it renders the plot into an offscreen ARGB image
 * enlarged by the "dpi" property, then draws that image onto the page graphics at the command
 * position, shrunk by the same factor. It also acts as the LorenzPlotSpecification the LorenzPlot
 * reads from. Plot type comes from the "type" property, the 2 ms scale from "scale", and colours
 * are fixed. Fonts are enlarged by the dpi factor so text keeps its page size after shrinking. Its
 * setters only log.
 */
package com.prinodex.jview;

import com.prinodex.h4j.LorenzPlot;
import com.prinodex.h4j.LorenzPlotSpecification;
import com.prinodex.h4j.Mdi;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CmdLorenzPlot extends CmdPlot implements LorenzPlotSpecification {
	static Logger logger = Logger.getLogger(CmdLorenzPlot.class.getName());
	public CmdLorenzPlot(short x, short y, Properties props) {
		super(x, y, props);
	}

	/**
	 * Renders the lorenz plot to an image and draws that image onto the page
	 * at the command location, scaled by the "dpi" property.
	 */
	@Override
	void writeToAcrobat( ) throws Exception {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'writeToAcrobat'" );
		}
		LorenzPlot plot = new LorenzPlot( (Mdi)null, this );
		// scale is page units per image pixel; with the default dpi 180 it is 72/180 = 0.4, so the
		// image is 480/0.4 = 1200 pixels square, and 480 units square once drawn.
		int dpi = getIntProperty( "dpi" , 180 );
		double scale = ((double)72)/dpi;
		int width = (int) ( (double)480/scale );
		int height = (int) ( (double)480/scale );
		BufferedImage img = new BufferedImage( 
				width,
				height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D)img.createGraphics();
		g.setBackground( new java.awt.Color( 128, 128, 128 ) );
		g.setColor( Color.RED );
		g.drawLine( 0, 0, width, height );
		g.setColor( new java.awt.Color( 1, 1, 1 ) );
		// The plot paints into the full image size; fonts from getAxisFont and getTextFont are
		// already enlarged to match this pixel density.
		plot.paint( g, width, height, java.awt.Color.WHITE );
		g.dispose();
		// The command position is converted to PDF coordinates here, not scaled, because it is
		// applied as a translation outside the image scaling.
		float x = E.cmdCoordsToPDFCoords( _x );
		float y = E.cmdCoordsToPDFCoords( _y );
		AffineTransform tx = new AffineTransform();
		// Translating before scaling means image pixels are scaled first and then moved, so the
		// offset stays in unscaled page units while the 1200-pixel image shrinks to 480 units at
		// dpi 180.
		tx.translate( x, y );
		tx.scale( scale, scale );
		Graphics2D pageGraphics = getPageGraphics();
		pageGraphics.drawImage( plot.getBufferedImage(),
				tx,
			    null);
		pageGraphics.dispose();
	}

	/**
	 * With no "type" property the plot covers all types; otherwise the string is resolved by
	 * Type.findType.
	 */
	public Type getType() {
		String sType = (String) props.get( "type" );
		if ( null == sType ) {
			return Type.All;
		}
		return Type.findType( sType );
	}

	@Override
	public PlotType getPlotType() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getPlotType'" );
		}
		return PlotType.Lorenz;
	}

	@Override
	public int getScale() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getScale'" );
		}
		return 0;
	}

	@Override
	public int getScale2ms() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getScale2ms'" );
		}
		// Returns the "scale" property, defaulting to 5000 when unset.
		return getIntProperty( "scale", 5000 );
	}

	@Override
	public String getSelectedItemTitle() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getSelectedItemTitle'" );
		}
		// Title and index both come from getType, so they follow the "type" property.
		return getType().name();
	}

	@Override
	public int getTypeInt() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getTypeInt'" );
		}
		return getType().ordinal();
	}

	@Override
	public void setMatches(int i) {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'setMatches'" );
		}
	}

	@Override
	public void setScale(int selectedIndex) {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'setScale'" );
		}
	}

	@Override
	public void setType(int selectedIndex) {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'setType'" );
		}
	}

	@Override
	public Color getAxisColor() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getAxisColor'" );
		}
		return java.awt.Color.BLACK;
	}

	@Override
	public Color getPlotColor() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getPlotColor'" );
		}
		return java.awt.Color.BLACK;
	}

	@Override
	public Color getTextColor() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getTextColor'" );
		}
		return java.awt.Color.BLACK;
	}

	@Override
	public Color getBackgroundColor() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getBackgroundColor'" );
		}
		return java.awt.Color.WHITE;
	}

	@Override
	public Font getAxisFont() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getAxisFont'" );
		}
		// At dpi 180 this yields a 10/0.4 = 25 point font, which appears as 10 points once the
		// image is shrunk by 0.4.
		int dpi = getIntProperty( "dpi" , 180 );
		double scale = ((double)72)/dpi;
		return new java.awt.Font( 
				"Dialog", 
				java.awt.Font.PLAIN, 
				(int) (10/scale) );
	}

	@Override
	public Font getTextFont() {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'getTextFont'" );
		}
		// At dpi 180 this gives 14/0.4 = 35 points, drawn as 14 points on the page.
		int dpi = getIntProperty( "dpi" , 180 );
		double scale = ((double)72)/dpi;
		return new java.awt.Font( 
				"Dialog", 
				java.awt.Font.BOLD, 
				(int) (14/scale) );
	}

}
