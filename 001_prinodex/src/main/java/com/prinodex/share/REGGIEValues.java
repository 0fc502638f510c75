/*
 * Registration bit flags held in longs: the constants from 0x0001 to 0x0800 each set one bit below
 * 0x1000, and the 0xF000 mask selects a type field.
 */
package com.prinodex.share;

//----------------------------------------------------------------------------
public final class REGGIEValues
{
//--------------------------------------------------------------------------
//  REGGIE - REGISTRATION DATA
//--------------------------------------------------------------------------

private REGGIEValues() {}

/**
 * Every TYPE value includes the 0x1000 bit: BASIC is 0x4000|0x1000, ENHANCED 0x8000|0x1000 and PRO
 * 0xC000|0x1000. So (bits & BASIC) == BASIC is also true for PRO, while (bits & TYPE_BITS) ==
 * TYPE_BASIC picks exactly one type.
 */
public static final long
	REGISTRATION_BITS_EVENT                 = 0x0001,
  REGISTRATION_BITS_RR_INT                = 0x0002,
  REGISTRATION_BITS_PACEMAKER             = 0x0004,
  REGISTRATION_BITS_SPECTRUM              = 0x0010,
  REGISTRATION_BITS_BINS                  = 0x0020,
  REGISTRATION_BITS_12LEAD                = 0x0040,
  REGISTRATION_BITS_APNEA                 = 0x0080,
  REGISTRATION_BITS_RECEIVE               = 0x0100,
  REGISTRATION_BITS_DATABASE              = 0x0200,
  REGISTRATION_BITS_LOGIN                 = 0x0400,
  REGISTRATION_BITS_TELEMETRY             = 0x0800,
  REGISTRATION_BITS_TYPE_REMOTE_SEND      = 0x1000,
  REGISTRATION_BITS_TYPE_PRO              = 0xD000,
  REGISTRATION_BITS_TYPE_ENHANCED         = 0x9000,
  REGISTRATION_BITS_TYPE_BASIC            = 0x5000,
  REGISTRATION_BITS_TYPE_BITS             = 0xF000,	// bits defining type
  REGISTRATION_VERSION_LIMIT              = 0x0000C47C;

};
