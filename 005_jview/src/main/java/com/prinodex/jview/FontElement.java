/*
 * Renders inline content in the fill color named by the element's color attribute. The color is
 * pushed on a shared static stack before the children render and popped afterwards, so the
 * enclosing color is put back on JViewMain._contentByte. parseColor turns "#rrggbb", "0x"-prefixed
 * hex or one of five names into a Color; any other value gives null and leaves the fill unchanged.
 */
package com.prinodex.jview;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.text.html.HTML;

/**
 * Set the fill color from the element's color attribute.  When done pop it.
 */
public class FontElement extends InlineElement {
	/**
	 * Black at the bottom is the fill that is restored once every pushed color has been popped.
	 */
	static Stack<Color> colorStack = new Stack<Color>();
	static  Map<String, Color> colorMap;

	static  {
		colorStack.push(Color.BLACK);
		colorMap = new HashMap<String, Color>();
		colorMap.put("black", Color.black);
		colorMap.put("red", Color.red);
		colorMap.put("green",  new Color(0x33CC33));
		colorMap.put("blue", Color.blue);
		colorMap.put("orange", new Color(0xFF9933));
	}
	
	@Override
	public void render(RenderContext rc, float x, float y) {
		String color = (String) attributes.getAttribute(HTML.Attribute.COLOR);
		boolean hasColor = false;
		Color parseColor = parseColor(color);
		if (parseColor != null) {
			colorStack.push(parseColor);
			JViewMain._contentByte.setColorFill(colorStack.peek());
			
			hasColor = true;
		}
		try {
			super.render(rc, x, y);
		}catch (NumberFormatException e) {e.printStackTrace();}
		finally {
			// Pop only when this element pushed, so an element without a usable color leaves its
			// parent's entry in place.
			if (hasColor)
				colorStack.pop();
			JViewMain._contentByte.setColorFill(colorStack.peek());
		}
	}

	/**
	 * Parse colors in "#112233" form.
	 */
	public static Color parseColor(String color) {
		if(null == color)
			return null;
		
		if(color.startsWith("#")) {
			String hex = color.substring(1);
			// For "#112233" this gives 0x112233, that is red 0x11, green 0x22, blue 0x33.
			int i = Integer.parseInt(hex, 16); // base 16
			return new Color(i);
		}
		
		if(color.startsWith("0x")) {
			String hex = color.substring(2);
			int i = Integer.parseInt(hex, 16); // base 16
			return new Color(i);
		}
		
		Color result = colorMap.get(color.toLowerCase());
		if(null != result)
			return result;
		
		return null;
	}
}
