/*
 * An ArrayList of strings that can be filled from any collection, through each element's
 * toString(), or from a string array, and can return elements or the whole list as strings.
 */
package com.prinodex.share;

import java.util.ArrayList;
import java.util.Collection;

/** Provide getS(int) to convert a list element to a String.
  */
public class StrList extends ArrayList<String> {
	public StrList() { super(); }

	public StrList(int sz) { super (sz); }

	public StrList(Collection<?> c) { this( c.size()); for (Object o: c) add(o.toString());	}
	
	public StrList(String[] c) { 
		// The capacity is at least 1, even for an empty array.
		super(Math.max(c.length, 1)); 
		
		for (int len=c.length,i=0; i<len; ++i) add(c[i]);
	}

	public String getS( int ind) { return get(ind).toString(); }
	
	public String[] toArrayS() { return this.<String>toArray(new String[size()]); }
}
