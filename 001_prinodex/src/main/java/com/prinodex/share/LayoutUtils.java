package com.prinodex.share;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LayoutUtils {

	private static final NMLogger logger = new NMLogger(LayoutUtils.class);

	// regex for d.d, where d=digit, .=decimal point and part is optional
	static Pattern length = Pattern.compile("^(\\d*(\\.\\d+)?)\\s*(in|inches|mm|%)?$");

	/** Parse a string (CSS) in units, and convert to number of points */
	public static float parseLength( String value, int defaultValue ) {

		if( logger.isLoggable(Level.FINEST) ) logger.finest("ENTERING 'parseLength'");

		//  null or empty value, return the default value 
		if (value == null || "".equals(value)) {
			return defaultValue;
		}

		Matcher m = length.matcher(value);

		if (m.matches()) {

			// get the length's numeric part
			final String digits = m.group(1);
			// includes '%', 'in', 'inch'...
			final String units  = m.group(3); 

			float val = Float.parseFloat(digits);

			// percentage length         
			if ("%".equals(units)) {
				return val/100f * defaultValue;
			}         
			// inch length, 1 pt = 1/72 inch
			else if ("in".equals(units) || "inches".equals(units)) {
				return val * 72;
			}
			// metric length, 1 mm = 72/25.4 pt        
			else if ("mm".equals(units)) {
				return (float)(val/25.4 * 72);
			}
			// pixel length, taken as is
			else if ("px".equals(units)) {
				return (float)(val);
			}
			// no units: scale down by 10
			else if ("".equals(units) || units == null) {
				return val / 10f;
			}
			// we cannot handle other formats 
			else {
				// Should be picked up by regex!
				throw new IllegalArgumentException("Cannot interpret units '" + units + "'");
			}

		} else {
			// pattern does not match. Probably not a length in CSS format
			throw new IllegalArgumentException("Unknown format for length '" + value + "'");
		}
	}
}
