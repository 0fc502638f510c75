/*
 * A Doc for time fields whose option string can mark it read-only and give a maximum that sets up
 * the time layout. insertString enforces the format: a full-length insert replaces the whole text,
 * 12-hour types go to MTimeUtils.insert12, and otherwise only runs of digits are accepted,
 * overwriting one character when the field is full and moving the caret on past separators.
 */
package com.prinodex.share;

import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class MTimeDocument extends Doc {
   public MTimeDocument(int max) {
      super(max);
   }

   public MTimeDocument(int type, String data) {
      _type = type;

      // Tokens are comma-separated and lower-cased, so "RO" also marks the field read-only; an
      // empty string keeps the defaults.
      StringTokenizer st = new StringTokenizer(data.toLowerCase(Locale.US), ",");

      if(!st.hasMoreElements()) return;

      String tok = st.nextToken().trim();

      if(tok.equals("ro")) {
         _readOnly = true;
         tok = st.nextToken().trim();
      }

      if(isTypeTime()) {
         int max = 99;
         // Without a second token the maximum stays 99, which for types other than 6 means
         // initTime(false).
         if(st.hasMoreElements()) max = S.atoi(st.nextToken().trim());
         if(_type == 6) {
            initTime(max);
         }
         else {
            initTime(max > 99);
         }
      }

   }

   public void insertString(int off, String insert, AttributeSet set) throws BadLocationException {
      if(insert == null) return;

      final Doc doc = this;
      final int curLen = getLength();
      int insLen = insert.length();
      final int totLen = curLen + insLen;
      final int maxLen = maxLen();
      String curBuf = getText(0, curLen);
      boolean good = true;

      // Pad a missing leading digit when _time100 is true
      if(insLen == maxLen - 1 && _time100) {
         // With maxLen 5, a 4-character insert becomes 5 characters and so replaces the whole text
         // below.
         insLen++;
         insert = "0" + insert;
      }

      if(insLen == maxLen) {
         rm(0, curLen);
         insert(0, insert, set);
         return;
      }

      if(MTimeUtils.isAm(type())) {
         MTimeUtils.insert12(doc, off, insert, set);
         return;
      }

      // Any non-digit rejects the whole insert, and the text is left unchanged.
      for(int ia = 0; ia < insLen && good; ia++) {
         good = Character.isDigit(insert.charAt(ia));
      }

      if(good) {
         boolean moveCaret = false;

         // Overwrite mode: when the field is full, one character at off is removed, but if it is a
         // separator or the decimal point, off first moves past it so the digit replaces the next
         // character. For example, with ':' as the separator and text 12:34, typing 5 at off 2
         // removes the 3, gives 12:54 and puts the caret at 4.
         if(totLen > maxLen) {
            if(off < maxLen - 1 &&
               (     curBuf.charAt(off) == MTimeUtils._sep ||
                     curBuf.charAt(off) == MTimeUtils._sepDay ||
                     curBuf.charAt(off) == S.decimalPt())
              ) {
                off++;
                moveCaret = true;
            }

            rm(off, 1);
         }

         int[] cols = _time100 ? MTimeUtils.C100 : MTimeUtils.C0;
         insert(off, insert, set);
         // posL is the last separator, or the last decimal point if there is one; typing in a
         // listed column before it moves the caret on by two.
         int posL = (curBuf = getText(0, getLength())).lastIndexOf(MTimeUtils._sep);

         if(curBuf.indexOf(S.decimalPt()) > -1) {
            posL = curBuf.lastIndexOf(S.decimalPt());
         }

         if(moveCaret && off + 1 <= curBuf.length()) {
            parent().setCaretPosition(off + 1);
         }
         else if(off < posL && S.inInt(off, cols) > -1) {
             parent().setCaretPosition(off + 2);
         }
         else if(isTypeTimeRelative() && off == maxLen - 3) {
             parent().setCaretPosition(off + 2);
         }
      }
   }
}
