/*
 * Models one image-drawing command at a position given in command coordinates. The image comes
 * either from a file path or from an already loaded iText Image. A path may carry a '?' followed
 * by option text, which is parsed into props. writeToAcrobat loads the file if one is set, scales
 * the image by getImageScale(), converts _x and _y to page coordinates, and adds the image to the
 * shared JViewMain._contentByte. dump only writes a debug line.
 */
package com.prinodex.jview;

import com.lowagie.text.Image;
import com.prinodex.share.S;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CmdImage extends CmdObjectBase {
    static Logger logger = Logger.getLogger(CmdImage.class.getName());
    /**
     * Set only by the string constructors. When it is set, writeToAcrobat reloads it and
     * overwrites _image.
     */
    File _imageFile;

    private Image _image;

    public CmdImage(short _x, short _y, String file) {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'CmdImage'");

        this._x = _x;
        this._y = _y;

        // For example, "c:/temp/foo?scale=3" yields the file c:/temp/foo and the options text
        // "scale=3".
        extractNameAndOptions(file);
    }

    public CmdImage(short _x, short _y, String file, Properties props) {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'CmdImage'");

        this._x = _x;
        this._y = _y;

        // Unlike the other string constructor, the whole string is used as the path, so a '?' is
        // not treated as an option separator.
        this._imageFile = new File(file);
        // A null props keeps whatever props the base class already holds.
        if (props != null) this.props = props;
    }

	public CmdImage(short _x, short _y, Image image) {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'CmdImage'");

        this._x = _x;
        this._y = _y;
        this._image = image;
	}

	public CmdImage(short _x, short _y, Image image, Properties props) {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'CmdImage'");

        this._x = _x;
        this._y = _y;
        this._image = image;
        this.props = props;
	}

    void extractNameAndOptions(String filename) {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'extractNameAndOptions'");

        if (filename.contains("?")) {
            // The '?' is escaped because split takes a regex. Text after a second '?' is dropped.
            // A trailing "?" gives only one part, because split discards trailing empty strings,
            // so props stays untouched.
            String[] parts = filename.split("\\?");
            _imageFile = new File(parts[0]);

            if (parts.length > 1) {
                props = parseProperties(parts[1]);
            }
        } else {
            _imageFile = new File(filename);
        }
    }

    @Override
    void dump(CommandReader in) {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'dump'");

        S.debug(this + " " + _imageFile + " at " + _x + ", " + _y);
    }

    @Override
    void writeToAcrobat() throws Exception {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'writeToAcrobat'");
		
		// The scale is a fraction. scalePercent takes a percentage, so a scale of 0.24 becomes 24.
		float scale = getImageScale();
		
        // load all image bytes
        if (_imageFile != null) {
	        if (_imageFile.exists()) {
	    		_image = Image.getInstance(_imageFile.getPath());
	        } else {
	        	S.err("Couldn't find image file " + _imageFile.getPath());
	        }
        }
		
        if (_image != null) {
    		_image.scalePercent(scale * 100);
    		_image.setAlignment(4);
    		float x = getXLocation(E.cmdCoordsToPDFCoords(_x));
    		float y = getYLocation(E.yPos(E.cmdCoordsToPDFCoords(_y)));
    		// iText positions an image by its lower-left corner. Subtracting the scaled height
    		// therefore puts the image's top edge at y.
    		_image.setAbsolutePosition(x, y - _image.getScaledHeight());
    		JViewMain._contentByte.addImage(_image );
        } else {
        	S.err("No image to render");
        }
    }
}
