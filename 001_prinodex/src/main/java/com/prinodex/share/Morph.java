/*
 * A fixed set of eight morphology kinds, each registered in the static array _m as its constant is
 * built. A static block then fills the symbol-derived fields: the text, the one-letter string and
 * its first character. char2morph uses that character to find a kind by letter, and enum2morph
 * finds one by its enumerated value. Colours start as black and are replaced for each kind by
 * setColor(Sect); color() returns black whenever black-and-white mode is on.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.Color;

public class Morph {
   /**
    * Must be declared before the constants, which fill it in declaration order while the class
    * initialises, so a slot index can differ from the enumerated value: Vent has enum 8 but sits
    * in slot 7.
    */
   private static Morph[] _m = new Morph[8];

   public final static Morph Norm     = new Morph(0, "Normal",     40, null);
   public final static Morph Svent    = new Morph(1, "Svent",       9, null);
   public final static Morph Paced    = new Morph(2, "Paced",      64, null);
   public final static Morph Artifact = new Morph(3, "Artifact",   41, null);
   public final static Morph Aberrant = new Morph(4, "Aberrant",   11, "Svent");
   public final static Morph Twave    = new Morph(5, "Twave",      40, "Normal");
   public final static Morph Unknown  = new Morph(6, "Unknown",    58, "Normal");
   public final static Morph Vent     = new Morph(8, "Vent",       17, null);

   public final static int High = 8;
   public static boolean _isBW;
   public static boolean _noStatic;
   private static int _cnt;

   private final short _enum;     // Enumerated value. e.g. Norm=0, Paced=2
   private final short _label;    // Sect label. e.g. Norm=40, Svent=9
   private final String _id;      // Symbol: "Morph.Normal", "Morph.Aberrant"
   private final String _idColor; // Color id: "Normal", "Svent"
   private char   _and;
   private char   _oneCh;         // First char of _oneStr, upper case
   private String _text;          // Text of the "<id>.text" symbol
   private String _oneStr;
   private Color  _color;         // Default: black. Set with setColor(Sect).

   static {
      // Fill in the symbol-based fields of every morph
      for(int ia = 0; ia < _m.length; ia++) {
         // Runs after all eight constants are built, because static initialisers run in textual
         // order, so no slot is null. An empty one-letter string leaves _oneCh as 0.
         _m[ia]._text = Symbol.ensureSymbol(_m[ia]._id + ".text").getText();
         _m[ia]._oneStr = S.ifAnd(_m[ia]._id);
         _m[ia]._and = Sect._and;
         _m[ia]._oneCh = _m[ia]._oneStr.length() > 0 ? Character.toUpperCase(_m[ia]._oneStr.charAt(0)) : 0;
      }
   }

   public static Morph[] m() {
      return _m;
   }

   public static void setBW(boolean b) {
      _isBW = b;
   }

   public short enumValue() {
      return _enum;
   }

   public short label() {
      return _label;
   }

   public Color color() {
      return _isBW ? Color.black : _color;
   }

   public char oneCh() {
      return _oneCh;
   }

   public String oneStr() {
      return _oneStr;
   }

   public String text() {
      return _text;
   }

   public String id() {
      return _id;
   }

   public char and() {
      return _and;
   }

   private Morph(int enumValue, String id, int label, String idColor) {
      // The array has exactly eight slots, and a ninth morph reaches S.fatal.
      if(_cnt >= _m.length) S.fatal("Too many morphs added");

      _enum = (short)enumValue;
      _id = "Morph." + id;
      _label = (short)label;

      // Kinds without their own colour id borrow another's: Aberrant uses Svent's, and Twave and
      // Unknown use Normal's.
      _idColor = idColor == null ? id : idColor;
      _color = Color.black;
      _m[_cnt++] = this;
   }

   public static void setColor(Sect sect) {
      for(int ia = 0; ia < _m.length; ia++) {
         String idColor = _m[ia]._idColor;
         // Each kind's colour is looked up in sect by colour id, so kinds that share an id get the
         // same colour.
         _m[ia]._color = sect.color(idColor);
      }
   }

   /**
    * Linear search by enumerated value; an unused value such as 7 returns null.
    */
   public static Morph enum2morph(int enu) {
      Morph Result = null;

      for(int ia = 0; ia < _m.length; ia++) {
         if(_m[ia].enumValue() == enu) {
            Result = _m[ia];
            break;
         }
      }

      return Result;
   }

   public static Morph char2morph(char cc) {
      Morph Result = null;

      // Case-insensitive: the input is upper-cased to match _oneCh, the first matching kind wins,
      // and no match gives null.
      cc = Character.toUpperCase(cc);

      for(int ia = 0; ia < _m.length; ia++) {
         if(_m[ia]._oneCh == cc) {
            Result = _m[ia];
            break;
         }
      }

      return Result;
   }
}
