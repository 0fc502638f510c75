/*
 * Holds the device key read from a reader or stream and publishes the latest instance in t, which
 * Ann reads for parameter descriptions.
 */
package com.prinodex.h4j;

import com.prinodex.share.HolterLineNumberReader;
import com.prinodex.share.Key;

import java.io.InputStream;

final class AnnDev extends Key
{
	static AnnDev t;
	
	AnnDev(HolterLineNumberReader lr, String fname) 
	{
		super(lr,fname);
		t = this;
	}

	AnnDev(InputStream stream, String fname) 
	{
		this(HolterLineNumberReader.newReader(stream),fname);
	}
}
