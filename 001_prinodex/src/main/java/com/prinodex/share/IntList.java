/*
 * ArrayList of Integer with typed accessors; toArrayInt unboxes each element into a new int array,
 * so a null element throws NullPointerException.
 */
package com.prinodex.share;

import java.util.ArrayList;
import java.util.Collection;

public	class IntList extends ArrayList<Integer>
{
	public IntList() { super(); }
	public IntList(int sz) { super(sz); }
	public IntList(Collection<Integer> c) { super(c); }
	public Integer getI(int ind) { return	get(ind); }
	public int getInt(int ind) { return  getI(ind); }
	public Integer[]	toArrayI(Integer[] a) { return  toArray(a); }
	public Integer[]	toArrayI() { return  toArray(new Integer[size()]); }
	public int[] toArrayInt() {
		int[] Result  = new	int[size()];
		for (int i=0; i<Result.length; i++)	Result[i] =	getInt(i);
		return Result;
	}
}
