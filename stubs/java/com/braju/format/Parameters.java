/* Stand-in for com.braju.format.Parameters (the hand-made printf library, not served by any registry): the argument list Format.sprintf formats, built by chained add(...). */
package com.braju.format;

import java.util.ArrayList;
import java.util.List;

public class Parameters {

	final List<Object> _args = new ArrayList<Object>();

	public Parameters add(Object o) {
		_args.add(o);
		return this;
	}

	public Parameters add(int v) {
		return add(Integer.valueOf(v));
	}

	public Parameters add(long v) {
		return add(Long.valueOf(v));
	}

	public Parameters add(double v) {
		return add(Double.valueOf(v));
	}

	public Parameters add(char v) {
		return add(Character.valueOf(v));
	}

	public Parameters add(boolean v) {
		return add(Boolean.valueOf(v));
	}
}
