package com.prinodex.share;

import java.util.Iterator;
import java.util.List;

//-------------------------------------------------------------
//--CLASS:         FieldInfo
//--PURPOSE:       Stores information about a single field entry
//                 (field type,size and location) that can be
//                 loaded from a parameter file.
//--METHODS:       See public section.
//--------------------------------------------------------------
public class FieldInfo implements Cloneable {
	public enum FieldType {
		ZERO,
		border,
		button,
		check,
		color,
		combo,
		comboe,
		combot,
		label,
		list,
		listv,
		listeditor,
		pad,
		pass,
		prog,
		radio,
		rest,
		scroll,
		spin,
		tabbed,
		text,
		texta,
		time,
		richtext,
		newlist,
		newcombo
	}

	/**
	 * Coordinate locations of field.
	 */
	public String X="";
	public String Y="";
	/** Width of field */
	public String Xw="";
	public String Yw="";

	private FieldType Type;
	public String Var="";
	public String Txt="";
	public String Option="";
	public String Size="";

	@Override
	public FieldInfo clone() {
		try {
			return (FieldInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			S.fatal("Internal programming error",true);
			return null;
		}
	}

	public boolean isXType() {
		return getTypeString().charAt(0) == 'x';
	}

	/*
	 * Parse a field line into FieldInfos; an 'x' type expands into a label followed by the field
	 */
	public static void parseTo(String fld, List<FieldInfo> list) {
		final QuotedStringTokenizer st = new QuotedStringTokenizer(fld, " \t");

		// Creating an iterator allows next to map dashes to empty strings
		Iterator<String> filter = new Iterator<String>() {
			@Override
			public String next() {
				String s = st.next();
				if (s.equals("-"))
					return "";
				return s;
			}

			@Override
			public boolean hasNext() {
				return st.hasNext();
			}

			@Override
			public void remove() {
				st.remove();
			}
		};
		try {
			String X = filter.next();
			String Y = filter.next();
			String Xw = filter.next();
			String s = filter.next();
			String Yw;
			if (s.equals("-"))
				Yw = "+0";
			else
				Yw = s;
			String TypeStr = filter.next();
			String Var = "";
			String Txt = "";
			String Option = "";
			if (st.hasNext())
				Var = filter.next();
			if (st.hasNext())
				Txt = filter.next();
			if (st.hasNext())
				Option = filter.next();

			if (TypeStr.charAt(0) == 'x') {
				// We're generating a label line carrying the text
				list.add(new FieldInfo(X, Y, Xw, Yw, FieldType.label, "", Txt, ""));

				// Now set up for the actual xtype line
				TypeStr = TypeStr.substring(1);
				// We're going to increment X,Y
				Var = "$";
				Txt = "";
				X = "+1";
				Y = "+0";
				Yw = "1";
				Xw = "99"; // @@HACK -- long enough to get whole line?

				// Option may start with the width, separated from the rest by a comma
				if (S.isBlank(Option)) {
					Option = "";
				} else {
					int ind;

					if ((ind = Option.indexOf(',')) < 0) {
						Xw = Option;
						Option = "";
					} else {
						Xw = Option.substring(0, ind);
						Option = Option.substring(ind + 1);
					}

				}
			}
			list.add(new FieldInfo(X, Y, Xw, Yw, FieldType.valueOf(TypeStr.toLowerCase()), Var, Txt, Option));
		} catch (Exception e) {
			e.printStackTrace();
			S.fatal("Error reading field line: " + fld);
		}
	}

	public FieldInfo getXVariant() {
		FieldInfo copy = clone();
		copy.Type = FieldType.label;
		copy.Option = "";
		copy.Var = "";
		return copy;
	}

	/*
	 * Initializes member variables
	 */
	public FieldInfo(String x, String y, String xw, String yw,FieldType type, String var, String txt, String option) {
		X = x;
		Y = y;
		Xw = xw;
		Yw = yw;
		Type = type;
		Var = var;
		Txt = txt;
		Option = option;
	}

	/*
	 * Returns the option string associated with the field.
	 */
	public String getOption() {
		return Option;
	}

	public String getTxt() {
		return Txt;
	}

	public FieldType getType() {
		return Type;
	}

	public String getTypeString() {
		return Type.toString();
	}

	public String getVar() {
		return Var;
	}

	/*
	 * Returns the location of this field along the x-axis
	 */
	public String getX() {
		return X;
	}

	/*
	 * Returns the width of this field
	 */
	public String getXw() {
		return Xw;
	}

	/*
	 * Returns the location of this field along the y-axis
	 */
	public String getY() {
		return Y;
	}

	public String getYw() {
		return Yw;
	}

}
