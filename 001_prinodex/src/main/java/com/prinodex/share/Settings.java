/*
 * Keeps one lazily created Settings object that caches fonts by point size, so each size of the
 * I18N_FONT family is built once and then reused.
 */
package com.prinodex.share;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class Settings {
	public static String I18N_FONT = "Bitstream Cyberbit";
	
	private Map<Integer, Font> _chineseFontMap;
	private static Settings _instance;

	private Settings() { }
	
	public static Settings instance() {
		if (_instance == null) _instance = new Settings();
		return _instance;		
	}
	
	public Font getChineseFont(int size) {
		return getChineseFont(new Integer(size));
		
	}
	
	public Font getChineseFont(Integer size) {
		if (_chineseFontMap == null) _chineseFontMap = new HashMap<Integer,Font>();
		Font f = _chineseFontMap.get(size);
		// A font is built only on a cache miss, so changing I18N_FONT later leaves sizes already
		// cached in the old family.
		if (f == null) {
			f = new Font(I18N_FONT, Font.PLAIN, size);
			_chineseFontMap.put(size, f);
		}
		return f;
	}
	
	

}
