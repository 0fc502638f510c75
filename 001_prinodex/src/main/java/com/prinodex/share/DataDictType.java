package com.prinodex.share;

public enum DataDictType {
	Choice, // unranged small set
	Text, Int, Bool, Time, Date, Timestamp,
}
