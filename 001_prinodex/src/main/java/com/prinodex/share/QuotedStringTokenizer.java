/*
 * Iterates over fields split by a StringTokenizer, rejoining tokens from one that opens with a
 * double quote up to one that closes with it.
 */
package com.prinodex.share;

import java.util.Iterator;
import java.util.StringTokenizer;

//----------------------------------------------------------------------------
/**
 * Tokenizes text using arbitrary separators, but string tokens within
 * double quotes are returned as a single field (minus the quotes)
 */
public class QuotedStringTokenizer implements Iterator<String>
{
  public StringTokenizer _tok;

//--------------------------------------------------------------------------
public QuotedStringTokenizer(String field, String Delims)
{
  _tok=new StringTokenizer(field, Delims);
}

//----------------------------------------------------------------------------
public boolean hasNext() { return _tok.hasMoreElements(); }

//----------------------------------------------------------------------------
@Override
public String next() throws NullPointerException
{
  boolean quote=false;
  String  Result="",
          token;
  int     len;

  while(_tok.hasMoreTokens())
  {
    // Each token is trimmed and empty ones are skipped, so spaces around fields are dropped even
    // when space is not a delimiter.
    token=_tok.nextToken().trim();

    if ((len=token.length()) == 0) continue;

    if(quote == true)
    {
      if(token.charAt(len-1) == '"')
        {
         quote=false;
         // The pieces of a quoted field are joined with one space whatever separated them, so with
         // delimiter "," the text a,"b,c",d yields a, b c, d.
         Result+=" "+token.substring(0, len-1);
        return Result;
      }

      // else continue to look for ending qoute
      Result+=" "+token;
    }

    else if (token.charAt(0) != '"') return token;

    else if (token.charAt(len-1) == '"') return token.substring(1,len-1);

    else
    {
      quote=true;
      Result=token.substring(1);
    }

  } // while

  // Reached when tokens run out, either inside an unclosed quote or because every remaining token
  // trimmed to empty.
  throw new NullPointerException("Error tokenizing string");

} // next()

//----------------------------------------------------------------------------
@Override
public void remove() throws UnsupportedOperationException
{
  throw new UnsupportedOperationException("remove not supported on QuotedStringTokenizer");
}

}
//----------------------------------------------------------------------------
