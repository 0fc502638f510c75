/*
 * A Vector of strings built empty, with a capacity, from a string collection or from an array,
 * with getS and toArrayS returning elements or the contents as strings.
 */
package com.prinodex.share;

import java.util.Collection;
import java.util.Vector;

/** Provide getS(int) to convert a Vector element to a String.
  */
public class StrVect extends Vector<String> {
	public StrVect() { super(); }
	public StrVect(int sz) { super (sz); }
	public StrVect(Collection<String> c) { super(c); }
	public StrVect(String[] c) { super(Math.max(c.length, 1)); for (int len=c.length,i=0; i<len; ++i) add(c[i]);	}
	public String getS( int ind) { return get(ind).toString(); }
	/**
	 * As with Vector.toArray, the given array is filled if it is large enough; otherwise a new
	 * array of the right size is returned.
	 */
	public String[] toArrayS(String[] a) { return toArray(a); }
	public String[] toArrayS() { return this.<String>toArray(new String[size()]); }
}
