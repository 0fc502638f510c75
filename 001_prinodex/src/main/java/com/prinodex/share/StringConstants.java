package com.prinodex.share;

/*
	String constants for prinodex.
*/
public class StringConstants
{
	// old repcomments escape characters
	public static final char OLD_REP_BEGIN_ESCAPE=174;  // ®
	public static final char OLD_REP_END_ESCAPE=175;  // ¯

	// new repcomments escape characters
	public static final char NEW_REP_BEGIN_ESCAPE = 24;   // CAN -- "cancel"
	public static final char NEW_REP_END_ESCAPE = 25;     // EM -- "end of media"

	public static final String MOD_KEY_LOWERCASE = NEW_REP_BEGIN_ESCAPE + "mod";
	public static final String MOD_KEY_UPPERCASE = NEW_REP_BEGIN_ESCAPE + "MOD";
	public static final char   CAN = NEW_REP_BEGIN_ESCAPE;
	public static final char   EM  = NEW_REP_END_ESCAPE;  

	public static final String OVERBAR=new String(new char[]{EM});
	public static final String THETA=new String(new char[]{248});

	public static void main(String[] argv)
	{
		String s="\u0001";
		System.out.println(""+s.charAt(0)+ '='+(int)s.charAt(0));
	}
}
