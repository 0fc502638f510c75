/*
 * Presents several Swing AttributeSets as one read-only set, searched in the order they were given
 * to the constructor. isDefined, containsAttribute and getAttribute stop at the first set that
 * answers, so an earlier set shadows a later one for the same key. getAttributeCount and
 * getAttributeNames share one union of names, built on first use and kept for the life of the
 * object. Names added to the underlying sets after that first call are not seen by those two
 * methods.
 */
package com.prinodex.jview;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.AttributeSet;

/**
 * Allow attribute lookup in multiple attribute sets.
 * <p>
 * Not ideal: would be better to have a hierarchy for efficiency.
 */
public class CombinedAttributeSet implements AttributeSet {

	static Logger logger = Logger.getLogger(CombinedAttributeSet.class
			.getName());

	/**
	 * Search order: index 0 is consulted first and so takes priority.
	 */
	List<AttributeSet> sets;
	/**
	 * Stays null until a name query first needs it, and is never reset afterwards.
	 */
	private Set<Object> attributeNamesCache = null;
	
	/**
	 * 
	 * @param attrs Attribute sets to search, in order
	 */
	public CombinedAttributeSet(AttributeSet... attrs) {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'CombinedAttributeSet'");
		// Only the references are copied into the list; the varargs array itself is not kept.
		sets = new ArrayList<AttributeSet>(attrs.length);
		for(AttributeSet a: attrs)
			sets.add(a);
	}
	
	@Override
	public boolean containsAttribute(Object name, Object attrib) {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'containsAttribute'");
		// Returns true as soon as any set holds this exact name and value pair.
		for(AttributeSet a: sets) {
			if(a.containsAttribute(name, attrib))
				return true;
		}
		return false;
	}

	@Override
	public boolean containsAttributes(AttributeSet attributes) {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'containsAttributes'");
		// Each name only has to be defined in some set; the values in the argument are not
		// compared.
		for(Enumeration<?> enu = attributes.getAttributeNames(); enu.hasMoreElements();) {
			if(!isDefined(enu.nextElement()))
				return false;
		}
		return true;
	}

	@Override
	public AttributeSet copyAttributes() {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'copyAttributes'");
		return null;
	}

	@Override
	public Object getAttribute(Object key) {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'getAttribute'");
		// isDefined is checked before getAttribute so the first set defining the key supplies the
		// value. For example, with A(bold=true) then B(bold=false), the result is true.
		for(AttributeSet a: sets) {
			if(a.isDefined(key))
				return a.getAttribute(key);
		}
		return null;
	}

	@Override
	public int getAttributeCount() {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'getAttributeCount'");
		// This counts distinct names, so a name present in two sets counts once.
		Set<Object> set = getAttrNamesCache();
		return set.size();
	}

	@Override
	public Enumeration<?> getAttributeNames() {
		Set<Object> set = getAttrNamesCache();
		return new IterToEnum<Object>(set.iterator());
	}

	/**
	 * Set of attribute names.
	 */
	private Set<Object> getAttrNamesCache() {
		// The union is built lazily on the first count or enumeration request.
		if(null == attributeNamesCache) {
			attributeNamesCache = new HashSet<Object>();
			for(AttributeSet a: sets) {
				for(Enumeration<?> enu = a.getAttributeNames(); enu.hasMoreElements();) {
					// The HashSet drops duplicate names coming from several sets.
					attributeNamesCache.add(enu.nextElement());
				}
			}
		}
		return attributeNamesCache;
	}

	@Override
	public AttributeSet getResolveParent() {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'getResolveParent'");
		return null;
	}

	@Override
	public boolean isDefined(Object attrName) {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'isDefined'");
		for(AttributeSet a: sets) {
			if(a.isDefined(attrName))
				return true;
		}
		return false;
	}

	@Override
	public boolean isEqual(AttributeSet attr) {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'isEqual'");
		return false;
	}

}
