/*
 * Splits a string into tokens on a set of delimiter characters, optionally keeping double-quoted
 * text as one token, and records the order of delimiter characters when a custom multi-character
 * set is given. All parsing happens in the four-argument constructor; the accessors only read
 * _argv and _delims afterwards. With a null string or no tokens, _argv stays null and cnt()
 * returns 0.
 */
package com.prinodex.share;

import java.util.StringTokenizer;

//----------------------------------------------------------------------------
public class Parse
{
  public String _argv[],
	 	 _buf;

  public char   _delims[];

  public boolean _quotes,
		  _rmQuotes;

  //------------------------------------------------------------------------
  public Parse(String buf)
  {
    this(buf, " \t\n\r\f", true, true);
  }

  //--------------------------------------------------------------------------
  public Parse(String buf, String delims)
  {
    this(buf, delims, true, true);
  }

  //--------------------------------------------------------------------------
  public int    cnt  (        ) { return _argv == null ? 0 : _argv.length; }
  public String buf  (        ) { return _buf;                    	     }
  /**
   * get, getInt and getBool index _argv directly, so they need 0 <= ind < cnt().
   */
  public String get  (int ind ) { return _argv[ind];                 	     }
  public int    getInt(int ind) { return S.atoi(_argv[ind]);               }
  public boolean getBool (int ind) {return S.atob(_argv[ind]);
  }

  //--------------------------------------------------------------------------
  public char   delim(int i)
  {
    // When _delims was not built (a single delimiter or the default whitespace set), every
    // position reports a space.
    return _delims != null ? _delims[i] : ' ';
  }

  //--------------------------------------------------------------------------
  public String[] argv()   { return _argv;  }
  public char  [] delims() { return _delims;}

  //--------------------------------------------------------------------------
  public Parse(String buf, String delims, boolean quotes, boolean rmQuotes)
  {
    _buf=buf;
    // Quote handling runs only when the text contains a double quote; otherwise backslashes are
    // also left in place.
    _quotes=quotes && _buf!=null && _buf.indexOf('"') > -1;

    _rmQuotes=_quotes && rmQuotes;

    if(_buf==null)
    {
      return;
    }

    boolean	quotesFound=false,
		dqFound=false;	// double quotation

    if(_quotes)
    {
      StringBuffer sb = new StringBuffer(buf);

      boolean qmode=false;

      for(int ia=0, len=sb.length(); ia<len; ++ia)
      {
        char ch=sb.charAt(ia);

        switch(ch)
        {
          case '\\':  // drop the backslash and keep the next character as is
          {
            sb.deleteCharAt(ia);
            len--;
          }
          break;

          case ' ':
          {
            if(qmode)
            {
              // A space inside quotes becomes NUL so the tokenizer does not split there, and the
              // token loop below turns it back into a space: `open "my file" x` gives open, my
              // file, x. Tabs inside quotes are not protected.
              sb.setCharAt(ia, '\0');
            }
          }
          break;

          case '"':
          {
            if(rmQuotes)
            {
              // The post-decrement makes the loop revisit the slot the quote vacated, and ia+1
              // then names the character right after the removed quote.
              sb.deleteCharAt(ia--);
              len--;
            }

            if(qmode || !rmQuotes || ia+1 >= len || sb.charAt(ia+1) != '"')
            {
              qmode = ! qmode;
            }

            else // empty quotation, set delimiter
            {
              // Two adjacent quotes outside quote mode leave a \1 marker that tokenizes on its own
              // and is turned into "" below, so `a "" b` yields a, "", b.
              sb.setCharAt(ia+1, '\1');
              dqFound=true;
            }

            quotesFound = true;
          }
          break;
        }
      }

      buf=sb.toString();
    }

    StringTokenizer st = new StringTokenizer(buf, delims);

    int cnt = 0;

    if((cnt=st.countTokens()) < 1) return;

    _argv=new String[cnt];

    if(quotesFound)
    {
      for(int ia=0; ia < cnt; ++ia)
      {
        _argv[ia] = st.nextToken();

        if(dqFound && _argv[ia].equals("\1"))
        {
          _argv[ia]="";
        }

        else if(_argv[ia].indexOf(0) > -1)
        {
          StringBuffer sb = new StringBuffer(_argv[ia]);

          for(int ib=0, len=sb.length(); ib < len; ++ib)
          {
            if(sb.charAt(ib)==0)
            {
              sb.setCharAt(ib, ' ');
            }
          }
          _argv[ia]=sb.toString();
        }
      }
    }

    else // no need to convert the nulls
    {
      for(int ia=0; ia < cnt; ++ia)
      {
        _argv[ia] = st.nextToken();
      }
    }

    // The scan runs over the rewritten buf and stores delimiter characters in order of appearance:
    // with "=;" the text "a=b;c" gives tokens a, b, c and _delims '=', ';', with the last slot
    // left '\0'.
    if(delims.length() > 1 && ! delims.equals(" \t\n\r\f"))
    {
      _delims=new char[cnt];

      st = new StringTokenizer(buf, delims, true);

      for(int ia=0; ia < _delims.length && st.hasMoreTokens();)
      {
        char ch=st.nextToken().charAt(0);

        int ind;

        if((ind=delims.indexOf(ch)) > -1)
        {
          _delims[ia++] = delims.charAt(ind);
        }
      }
    }
  }

  //------------------------------------------------------------------------
  public void dump()
  {
    int cnt=cnt();

    if(cnt < 1)
    {
      return;
    }

    S.debug("cnt/q: " + cnt + " [" + _buf + "]");

    for(int ia=0; ia < cnt; ++ia)
    {
      S.debug(get(ia));
    }
  }

};//class Parse
//----------------------------------------------------------------------------
