/*
 * A Swing text field that edits a value shown as digits, a colon and two minute digits, where the
 * leading number may run up to a configurable maximum. The number of leading digit slots in the
 * mask comes from that maximum. A nested mask formatter converts between the stored value, which
 * carries a ":00.000" seconds part, and the shown text, padding it with zeros. The formatter
 * installs a filter that builds the text each edit would produce and checks it against the maximum
 * and a 59 minute limit before passing the edit on.
 */
package com.prinodex.share;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.DocumentFilter;
import javax.swing.text.MaskFormatter;

public class MTimeField extends JFormattedTextField {
   /**
    * Upper bound for the part before the colon; it also fixes how many digit slots the mask has.
    */
   int max = 99;
   /**
    * Only a prefix as long as the digit count of max is used to build the mask; zeros below pads
    * short values to the mask's length.
    */
   static String Formatting = "#####################################";
   static String zeros      = "00000000000000000000000000000000000000";

   public MTimeField(String value, String option) {
      // Only the last comma separated entry is read, and only when there are at least two, so
      // "a,240" gives max 240 while a single entry keeps 99.
      String[] options = option.split(",");
      if(options.length > 1) {
         max = Integer.parseInt(options[options.length - 1]);
      }

      // Digit count of max: 99 gives floor(1.996)+1 = 2 and mask "##:##", and 240 gives 3 and
      // "###:##". max must be at least 1 for this count to be positive.
      int digits = (int)Math.log10((double)max) + 1;
      String fmt = Formatting.substring(0, digits) + ":##";

      setEditable(true);
      setFormatterFactory(new DefaultFormatterFactory(createFormatter(fmt)));
      if (value != null && !value.isEmpty()) setValue(value);
   }

   public MTimeField(int max) {
      this.max = max;

      int digits = (int)Math.log10((double)max) + 1;
      String fmt = Formatting.substring(0, digits) + ":##";

      setEditable(true);
      setFormatterFactory(new DefaultFormatterFactory(createFormatter(fmt)));
   }

   public void setValue(Object value) {
      super.setValue(value);
   }

   public void setText(String t) {
      super.setText(t);
   }

   public String getText() {
      return super.getText();
   }

   /**
    * Accepts text whose part before the first colon parses to at most max and whose second part,
    * if present, is at most 59; any piece that does not parse rejects it.
    */
   boolean isValid(String candidate) {
      String[] pieces = candidate.split(":");
      try {
         int value = Integer.parseInt(pieces[0]);
         if (value > max) {
            return false;
         }
         if (pieces.length > 1) {
            value = Integer.parseInt(pieces[1]);
            if (value > 59) {
               return false;
            }
         }
         return true;
      } catch (NumberFormatException nfe) {
         return false;
      }
   }

   /**
    * A bad mask ends the whole process, so callers never receive null.
    */
   protected MaskFormatter createFormatter(String s) {
      MaskFormatter formatter = null;

      try {
         formatter = new TimeFormatter(s);
      } catch (ParseException exc) {
         System.err.println("formatter is bad: " + exc.getMessage());
         System.exit(-1);
      }

      return formatter;
   }

   private class TimeFormatter extends MaskFormatter {
      public TimeFormatter(String mask) throws ParseException {
         super(mask);

         //So we don't have to deal with placeholder characters
         //in date strings.
         setPlaceholderCharacter('0');
      }

      /**
       * Keeps the text up to the second colon, dropping seconds, then left-pads with zeros: with
       * mask "###:##", "5:30:00.000" becomes "5:30" and then "005:30".
       */
      public String valueToString(Object value) throws ParseException {
         if (value == null) return super.valueToString(null);
         String sValue = ((String) value);
         String substr = sValue;
         int index = sValue.indexOf(':');
         if (index > -1) {
            index = sValue.indexOf(':', index + 1);
            if (index > -1) {
               substr = sValue.substring(0, index);
            }
         }
         int diff = getMask().length() - substr.length();
         if (diff > 0) {
            substr = zeros.substring(0, diff) + substr;
         }
         return super.valueToString(substr);
      }

      /**
       * Adds back a zero seconds part, so "005:30" is stored as "005:30:00.000", the form
       * valueToString strips again.
       */
      public Object stringToValue(String value) throws ParseException {
         if (value == null) return super.stringToValue(null);
         return super.stringToValue(value) + ":00.000";
      }

      protected DocumentFilter getDocumentFilter() {
         return new TimeFilter(super.getDocumentFilter());
      }
   }

   /**
    * Hands every edit to the mask's own filter, but swaps in "X" when the resulting text would be
    * invalid, so the rejected digits are not written.
    */
   private class TimeFilter extends DocumentFilter {
      private DocumentFilter df;

      public TimeFilter(DocumentFilter df) {
         this.df = df;
      }

      public void insertString(FilterBypass fb, int offset, String string,
                               AttributeSet attr) throws BadLocationException {
         // The outer field's current text, before this edit is applied.
         String current = getText();

         String before = current.substring(0, offset);
         // Skips the one character at offset, since mask editing overwrites it instead of shifting
         // the rest.
         String after = current.substring(offset + 1);
         String candidate = before + string + after;

         if (isValid(candidate)) {
            df.insertString(fb, offset, string, attr);
         } else {
            df.insertString(fb, offset, "X", attr);
         }

      }

      public void remove(FilterBypass fb, int offset,
                         int length) throws BadLocationException {
         df.remove(fb, offset, length);

      }

      public void replace(FilterBypass fb, int offset, int length, String string,
                          AttributeSet attrs) throws BadLocationException {
         String current = getText();

         String before = current.substring(0, offset);
         String candidate;
         // At the end of the text there is nothing to overwrite. Typing "7" at offset 3 of "12:30"
         // instead gives "12:70", whose 70 minutes fail, so "X" is passed on.
         if (current.length() == offset) {
            candidate = before + string;
         } else {
            String after = "";
            // Drops length+1 characters, so with length 0 one character is overwritten, as in
            // insertString.
            if ((offset + length + 1) <= current.length()) {
               after = current.substring(offset + length + 1);
            }
            candidate = before + string + after;
         }

         if (isValid(candidate)) {
            df.replace(fb, offset, length, string, attrs);
         } else {
            df.replace(fb, offset, length, "X", attrs);
         }
      }
   }

}
