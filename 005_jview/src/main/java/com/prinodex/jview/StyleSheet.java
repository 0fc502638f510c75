/*
 * Maps CSS selector text to attribute sets. The constructor seeds padding and border defaults for
 * td and strong, and parse adds declarations read from a CSS stream. attributesFor looks up an
 * element's tag and getBinding looks up a raw key. Misses, empty keys and null tags return the
 * shared empty set instead of null.
 */
package com.prinodex.jview;

import com.steadystate.css.parser.CSSOMParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

public class StyleSheet {
    static Logger logger = Logger.getLogger( StyleSheet.class.getName() );
	Map<String, SimpleAttributeSet> attributeMap = new HashMap<String, SimpleAttributeSet>();

	public StyleSheet() {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'StyleSheet'" );
	    }

	    ensure("td").addAttribute( "padding", "1ex");
	    ensure("td").addAttribute( "border", "0.5");

	    ensure("strong").addAttribute( "border", "0.5");

	}

	public AttributeSet attributesFor(Element e) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'attributesFor'" );
	    }
		// Elements without a tag get the empty set rather than calling toString on null.
		if (e.getTag() == null)
			return SimpleAttributeSet.EMPTY;
		return getBinding(e.getTag().toString());
	}


	/**
	 * Returns the set stored under key, creating and storing an empty one on first use, so
	 * repeated calls for "td" add to the same set.
	 */
	private SimpleAttributeSet ensure(String key) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'ensure'" );
	    }
		SimpleAttributeSet attrs = attributeMap.get(key);
		if (null!=  attrs)
			return attrs;
		attrs = new SimpleAttributeSet();
		attributeMap.put(key, attrs);
		return attrs;
	}


	public void parse(InputStream is) throws IOException {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'parse'" );
	    }
		InputSource source = new InputSource(new InputStreamReader(is));
	    CSSOMParser parser = new CSSOMParser();
	    CSSStyleSheet stylesheet = parser.parseStyleSheet(source, null, null);
		CSSRuleList ruleList = stylesheet.getCssRules();

		// for all the rules in the style sheet (ignoring @WHATEVER stuff)
		for (int i = 0; i < ruleList.getLength(); i++) {
			CSSRule rule = ruleList.item(i);
			if (rule instanceof CSSStyleRule) {
				CSSStyleRule styleRule = (CSSStyleRule)rule;
				CSSStyleDeclaration styleDeclaration = styleRule.getStyle();
				// for all the property declarations in a style rule
				for (int j = 0; j < styleDeclaration.getLength(); j++) {
					String property = styleDeclaration.item(j);
					// Keys by the whole selector text, so "td" rules merge into the seeded
					// defaults. A selector list or descendant selector is stored under its full
					// text as one key. A later value for the same property replaces the earlier
					// one.
					ensure(styleRule.getSelectorText()).addAttribute( property, styleDeclaration.getPropertyCSSValue(property).getCssText() );
				}
			}
		}
	}

	public AttributeSet getBinding(String key) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'getBinding'" );
	    }
		// An empty key returns the empty set at once; a null key would throw here.
		if (key.isEmpty()) {
			return SimpleAttributeSet.EMPTY;
		}
		AttributeSet attrs = attributeMap.get(key);
		if (null != attrs)
			return attrs;
		return SimpleAttributeSet.EMPTY;
	}
}
