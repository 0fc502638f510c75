/*
 * Swing text document that filters typing against a comma-separated spec string and later checks
 * the whole field. makeDocument reads the leading type token to pick a plain Doc or, for time
 * types, an MTimeDocument. The Doc(String) constructor parses the rest of the spec into _type,
 * _maxLen, _pic, the range, the multiple, the default and the required length. insertString and
 * remove use these fields while the user types, and valid(JTextField, boolean) rechecks the
 * finished text and reports a failure through S.err. _parent must be set through parent(...)
 * before date or time removals or TextA inserts, because those paths cast and call it.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * <p>Description: Simple Document for text fields. Limits maxlen, sets type (number, normal character, hex) and set the
 * minimum, maximum, multiple, and default values if appropriate.  </p>
 */

public class Doc extends PlainDocument {
    // /The order of these types MUST MATCH the String[] Type strings below
    public final static int Chr        = 0;
    public final static int Int        = 1;
    public final static int Dbl        = 2;
    public final static int Hex        = 3;
    public final static int Date       = 4;
    public final static int DateIso    = 5;
    /**
     * TaBeg..TaEnd, TrBeg..TrEnd and TrDayBeg..TrDayEnd are inclusive ranges; isTypeTime spans 6
     * to 17, so it covers every absolute and relative time type, while isTypeTimeDay spans only 14
     * to 17.
     */
    public final static int TaBeg      = 6;
    public final static int TaHM       = 6; // /abs time HH:MM
    public final static int TaHMS      = 7; // /abs time HH:MM:SS
    public final static int TaHMSP     = 8; // /abs time HH:MM:SS.d
    public final static int TaHMSP3    = 9; // /abs time HH:MM:SS.ddd
    public final static int TaEnd      = 9; // This must = to the LAST TaXXX above
    public final static int TrBeg      = 10;
    public final static int TrHM       = 10; // / relative time [HHH]:MM
    public final static int TrHMS      = 11; // / relative time [HHH]:MM:SS
    public final static int TrHMSP     = 12; // / relative time [HHH]:MM:SS.d
    public final static int TrHMSP3    = 13; // / relative time [HHH]:MM:SS.ddd
    public final static int TrDayBeg   = 14;
    public final static int TrHMD      = 14; // /relative time [D.]HHH:MM
    public final static int TrHMSD     = 15; // /relative time [D.]HHH:MM:SS
    public final static int TrHMPD     = 16; // /relative time [D.]HHH:MM:SS.d
    public final static int TrHMP3D    = 17; // /relative time [D.]HHH:MM:SS.ddd
    public final static int TrDayEnd   = 17; // This must be the last Trxxxx time
    public final static int TrEnd      = 17; // This must = LAST TrXXX above
    public final static int TextA      = 18; // Extra fat 'Text Area'
    /**
     * Index i holds the spec token for constant i, so a token becomes its type by its position:
     * "trhms" sits at 11, which is TrHMS.
     */
    public final static String[] Type   = {"c", "i", "d", "h", "y", "yi", "tahm", "tahms", "tahmsp", "tahmsp3"
                                          , "trhm", "trhms", "trhmsp", "trhmsp3", "trhmd", "trhmsd", "trhmpd"
                                          , "trhmp3d", "texta"
                                          };
    public JTextComponent _parent;
    public int  _type  = Chr;
    public int _maxLen;
    public int _rows;
    public int _cols;
    public String _pic;
    /**
     * _mult starts at 1 so val % _mult is 0 for any value when the spec gives no multiple.
     */
    public long       _mult = 1;
    public long       _min  = -1;
    public long       _max  = -1;
    public long       _def;
    public double     _dmin, _dmax, _ddef;
    /**
     * For Chr fields, _required is the minimum trimmed length that valid(JTextField, boolean)
     * demands; 0 leaves the field optional.
     */
    public int        _required;
    public int        _upLow; // 0= NA, 1=upper, 2=lower
    public boolean    _readOnly;
    public boolean    _reqNumeric;
    public boolean    _time100;
    private int       _validOff; // field position of the text being checked by valid(String)

    public static boolean isTypeDate       (int tp) { return (tp == Date || tp == DateIso); }
    public static boolean isTypeTime       (int tp) { return (tp >= TaBeg && tp <= TrDayEnd); }
    public static boolean isTypeTimeRelative(int tp) { return (tp >= TrBeg && tp <= TrDayEnd); }
    public static boolean isTypeTimeDay    (int tp) {
        return (tp >= TrDayBeg && tp <= TrDayEnd);
    }
    public static boolean isTypeDateOrTime (int tp) { return (isTypeTime(tp) || isTypeDate(tp)); }

    public int maxLen(){ return _maxLen; }
    public int type  (){ return _type;  }
    public long def() { return _def; }

    public JTextComponent parent(){ return _parent;}
    public JTextComponent parent(JTextComponent par){ return (_parent=par);}

    public boolean isTypeDate       () { return isTypeDate(_type);}
    public boolean isTypeTime       () { return isTypeTime(_type);}
    public boolean isTypeTimeRelative() { return isTypeTimeRelative(_type);}
    public boolean isTypeDateOrTime () { return isTypeDateOrTime(_type);}

    public String pic (){ return _pic; }
    /**
     * @param option String
     * @return Doc
     */

    public static Doc makeDocument(String option){
        // Tokens are lowercased with Locale.US so they match the lowercase Type entries under any
        // default locale; a leading "ro" is skipped here and handled by the constructor.
        StringTokenizer st = new StringTokenizer(option.toLowerCase(java.util.Locale.US), ",");
        String tok;
        int ia,_type=-1;

        if (!st.hasMoreElements()) return new Doc(option); // Shouldn't happen
        tok = st.nextToken().trim();
        if (tok.equals("ro")) { // readonly
            if (!st.hasMoreElements()) return new Doc(option); // Shouldn't happen
            tok = st.nextToken().trim();
        }
        // When the first token passes S.isNumber, the spec is a length spec such as "20,r,2", and
        // Doc(String) parses the whole option string again.
        if (S.isNumber(tok)){ // This type's decided, just a plain old document
            while (st.hasMoreElements()){
                tok = st.nextToken().trim(); // One last time
                if (tok.equals("r") || tok.equals("n")){ // req
                    if (!st.hasMoreElements()) continue;
                    st.nextToken(); // Not used for anything here
                }
            }
            return new Doc(option);
        }

        for (ia=0;ia<Type.length;ia++)
            if (tok.equals(Type[ia])){ _type=ia; break;}

        if (_type < 0) S.fatal("Unknown type: "+option);
        if (isTypeDate(_type)) return new Doc(option); // maxlen can be calculated from the type and locale...

        // Time types get an MTimeDocument because insertString in this class throws for them;
        // every other type re-parses the full option string in Doc(String).
        if (isTypeTime(_type)) return new MTimeDocument(_type, option);
        return new Doc(option);
    }
    /**
     * Builds a length-limited document of type Chr with no picture, so valid(String) accepts any
     * character.
     */
    public Doc(int maxLen){ _maxLen = maxLen; }

    public Doc(String option){
        StringTokenizer st = new StringTokenizer(option.toLowerCase(java.util.Locale.US), ",");
        int max = 99;
        String tok;
        String tok1;
        int ia;

        if (!st.hasMoreElements()) return;
        tok = st.nextToken().trim();
        if (tok.equals("ro")){ // readonly
            _readOnly = true;
            if (!st.hasMoreElements()) return;
            tok = st.nextToken().trim();
        }
        if (S.isNumber(tok)){ // This case should only happen for JTextFields
            /* can be: maxlen
              *        maxlen r [0-9]
              *        maxlen n [0-9]
              *        maxlen upper|lower
              */
            _maxLen = S.atoi(tok);
            // After the length, "r" or "n" with an optional count sets _required, or 1 when the
            // count is missing, and "n" also demands digits. "upper" and "lower" set case folding,
            // and any other token is ignored.
            while (st.hasMoreElements()){
                tok = st.nextToken().trim(); // One last time
                if (tok.equals("r") || tok.equals("n")){
                    _reqNumeric = tok.equals("n");
                    _required = st.hasMoreElements()? S.atoi(st.nextToken().trim()):1;
                }
                else if (tok.equalsIgnoreCase("upper"))
                    _upLow = 1;
                else if (tok.equalsIgnoreCase("lower"))
                    _upLow = 2;
            }
            return;
        }
        // _type is reset from its Chr default so that an unmatched token is caught by the check
        // below.
        _type = -1;
        for (ia=0; ia<Type.length; ia++)
            if (tok.equals(Type[ia])){ _type=ia; break;}

        if (_type < 0) S.fatal("Unknown type: "+option);
        if (isTypeDate()){
            // The date picture comes from MDate.locale(), so the field length follows the locale's
            // format and not the spec.
            _pic = MDate.locale().toUpperCase();
            _maxLen = _pic.length();
            return;
        }
        if (isTypeTime()){
            max = 99;
            // An optional next token gives the maximum hours, default 99. TaHM sizes its field
            // from that number's digit count, while the other time types pass only whether it
            // exceeds 99.
            if (st.hasMoreElements()) max = S.atoi(st.nextToken().trim());
            if (_type == TaHM)
                initTime(max);
            else
                initTime(max > 99);
            return; // we're set
        }

        if (!st.hasMoreElements()){
            S.fatal("Need more tokens1: " +option);
        }
        // The token after the type is a length, a picture or a minimum; its character count is the
        // starting _maxLen, which TextA and the parenthesised Chr form replace.
        tok = st.nextToken().trim();
        _maxLen = tok.length();
        switch(_type){
        case TextA: // JTextArea
            // countTokens counts only the tokens not yet read, so exactly rows and columns must
            // follow the length, as in "texta,9999,25,80".
            if (st.countTokens() != 2)
                S.fatal("Must be (e.g.): TextA,9999,25,80");
            _maxLen = S.atoi(tok);
            _rows = S.atoi(st.nextToken().trim());
            _cols = S.atoi(st.nextToken().trim());
            if (_rows == 0) _rows = 99999;
            if (_cols == 0) _cols = 99999;
            break;
        case Chr:
            _pic = tok; // Should be a string of 9s, A, S or X
            // For "c,a(30)" the second character is '(' and ')' is at index 4, so the text between
            // them sets _maxLen (at least 1) and S.strSet builds _pic from the first character; a
            // plain picture such as "999" keeps its own length.
            if (tok.length() > 1 && tok.charAt(1) == '(' && tok.indexOf(')') > 2){ // found something like 'A(30)
                _maxLen = Math.max(1, S.atoi(tok.substring(2, tok.indexOf(')'))));
                _pic = S.strSet(tok.charAt(0), _maxLen);
            }
            else _pic = tok;
            while (st.hasMoreElements()){
                tok = st.nextToken().trim(); // One last time
                if (tok.equals("r") || tok.equals("n")){
                    _reqNumeric = tok.equals("n");
                    _required = st.hasMoreElements()? S.atoi(st.nextToken().trim()):1;
                }
                else if (tok.equalsIgnoreCase("upper"))
                    _upLow = 1;
                else if (tok.equalsIgnoreCase("lower"))
                    _upLow = 2;
            }
            break;
        case Int:
        case Dbl:
            if (!st.hasMoreElements()){
                S.fatal("Need more tokens2: " +option);
            }
            tok1 = st.nextToken().trim();
            // The longer of the minimum and maximum texts sets the length: "i,-5,100" gives 3.
            _maxLen = Math.max(_maxLen, tok1.length());
            if (_type == Int) {
                _min = S.atol(tok);
                _max = S.atol(tok1);
                // The third and fourth tokens feed _mult and _def, as in "i,0,100,5,10".
                if (st.hasMoreElements()) {
                    _mult = S.atol(st.nextToken().trim());
                    if (st.hasMoreElements())
                        _def = S.atol(st.nextToken().trim());
                }
            }
            else { // Dbl
                _dmin = S.atod(tok);
                _dmax = S.atod(tok1);
                // Default and mult not supported for Dbl
            }
        } // Switch
    } // Doc

    /**
     * Lets subclasses set their fields without parsing a spec.
     */
    protected Doc(){}

    public void initTime(boolean time100){
        _time100 = (time100 && isTypeTime(_type));
        _maxLen = MTimeUtils.time2len(_type, _time100);
        _pic = MTimeUtils.pic(_type, _time100);
    }
    public void initTime(int maxHours){
        _time100 = (maxHours > 99 && isTypeTime(_type));
        // With the default of 99 hours this gives 5, and with 999 it gives 6.
        _maxLen = Integer.toString(maxHours).length() + 3; // 3 is for ':'s
        _pic = MTimeUtils.pic(_maxLen);
    }

    @Override
    public void insertString(int off, String str, AttributeSet a) throws BadLocationException{
        int curLen, newLen;

        if (str == null) return;
        curLen = getLength();
        newLen = str.length();

        if (isTypeDate()){
            MDate.insert((Doc)this, off, str, a);
        }
        else if (isTypeTime ()){
            // A time-typed Doc built directly reaches this line; makeDocument gives those types an
            // MTimeDocument instead.
            throw new RuntimeException("Impossible condition");
        }
        else { // Normal document
            // valid(String) reads _validOff to line each inserted character up with its picture
            // position.
            _validOff = off;
            // A multi-character paste containing '.' goes through S.dbl2loc first, because
            // valid(String) accepts only S.decimalPt() as the Dbl separator.
            if (_type == Dbl && S.decimalPt() != '.' && newLen > 1 && str.indexOf('.') > -1)
                str = S.dbl2loc(str);
            // When the text would be too long, a string longer than the current text is refused.
            // Otherwise, if valid, as many characters as are inserted are first removed at off:
            // with _maxLen 5 and "12345", inserting "67" at 0 removes "12" and leaves "67345".
            if (_maxLen > 0 && curLen + newLen > _maxLen){
                if (newLen > curLen) S.beep();
                else if (valid(str)){
                    // Else, we're almost full, but replacing the whole thing...
                    remove(off, newLen);
                    super.insertString(off, str, a);
                }
            }
            else if (valid(str)){
                // Case folding runs after validation, so the type checks see the text as typed.
                if (_upLow == 1)
                    str = str.toUpperCase();
                else if (_upLow == 2)
                    str = str.toLowerCase();
                super.insertString(off, str, a);
            }
        }
    }

    @Override
    public void remove(int off, int len) throws BadLocationException{
        StringBuffer sb;

        // Date and time fields are only changed when the text is exactly as long as _pic; at any
        // other length, nothing is removed.
        if (!isTypeDateOrTime()){
            super.remove(off, len);
        }
        else if (getLength() == _pic.length()){
            sb = new StringBuffer(getText(0, _pic.length()));
            // On backspace over a separator, step back onto the preceding digit
            if(_parent instanceof MText){
                // For example, a backspace with off 2 on "12:34" moves off to 1, so the '2' is
                // refilled and the ':' is not.
                if (len == 1 && off >= 1 && ((MText)_parent).backspace() && !Character.isDigit(sb.charAt(off))) off--;
            }
            else if (_parent instanceof MTextArea){
                if (len == 1 && off >= 1 && ((MTextArea)_parent).backspace() && !Character.isDigit(sb.charAt(off))) off--;
            }
            // The removed span is refilled from the picture, so the length and separators stay in
            // place. The whole text is then rewritten through rm and insert, which skip this
            // class's overrides.
            sb.replace(off, off+len, _pic.substring(off, off+len));
            rm(0, _pic.length());
            insert(0, sb.toString(), null);
            _parent.setCaretPosition(off);
        }
    }
    /**
     * Direct PlainDocument access that bypasses the overridden remove and insertString.
     */
    public void rm(int off, int len) throws BadLocationException{ super.remove(off, len); }
    public void insert(int off, String str, AttributeSet a) throws BadLocationException{ super.insertString(off, str, a); }
    private boolean valid(String buf){
        int   ia;
        char ch;
        JTextArea ta;
        String trim,txt, pic;
        boolean Result = true;

        // The loop stops at the first rejected character, so one bad character rejects the whole
        // inserted string.
        for (ia=0; ia<buf.length() && Result; ia++){
            ch = buf.charAt(ia);
            switch (_type){
            case Chr:
                if (_pic != null){
                    // Positions past the end of the picture use its last character. The spec was
                    // lowercased, so '9' needs a digit, 'x' a hex digit, and 'a' or any other
                    // picture character allows anything.
                    pic = _pic.charAt(Math.min(_validOff + ia,_pic.length() - 1)) + "";
                    switch (pic.charAt(0)){
                    case '9': Result = (Character.isDigit(ch)); break;
                    case 'a': Result = true; break;
                    case 'x': Result = S.isHex(ch);
                    default: break;
                    }
                }
                break;

            case Int:
                Result &= (Character.isDigit(ch));
                // A sign is accepted at any position, but only when the minimum is negative.
                if (_min < 0) Result |= (ch == '-' || ch == '+');
                break;
            case Dbl:
                Result &= (Character.isDigit(ch) || ch == S.decimalPt());
                if (_dmin < 0) Result |= (ch == '-' || ch == '+');
                break;
            case Hex: Result &= (S.isHex(ch)); break;
            case TextA:
                ta = ((JTextArea)_parent);
                // When the area already has more lines than _rows, its text is replaced with
                // S.trimR of itself, the caret moves to 0 and the insert is refused.
                if (ta.getLineCount() > _rows){
                    txt = ta.getText();
                    trim= S.trimR(txt);

                    ta.replaceRange(trim, 0, txt.length());
                    ta.setCaretPosition(0);
                    Result=false;
                    S.beep();
                }
                break;
            default: break;
        } // switch
        } // for
        return Result;
    }
    public boolean valid(JTextField tf, boolean showMsg){
        String buf = tf.getText();
        String msg = null;
        long val = _def;
        double dval = 0;
        boolean Result = true;

        // Hidden fields always pass.
        if (!tf.isVisible()) return Result;

        switch(_type){
        case Chr:
            buf = buf.trim();
            if (buf.length() < _required){
                Result = false;
                msg = Symbol.Err_Text_Required.getText()+_required;
            }
            else if (_reqNumeric && !S.isDigits(buf)){
                Result = false;
                msg = Symbol.Err_Text_Numeric.getText()+buf;
            }
            break;
        case Int:
        case Hex:
            // A blank field is filled with the default text and checked with val still at _def.
            // With "i,0,100,5,10" a blank becomes 10 and passes; "12" is in range, but 12 % 5 is
            // 2, so Err.Mult is reported.
            if (S.isBlank(buf)) tf.setText((buf=S.ltoa(_def)));
            else if (Result = S.isNumber(buf)) val = S.atol(buf);

            // The assignment above leaves Result false for text that fails S.isNumber, so that
            // text also gets the Err.Range message; a range failure breaks out before the multiple
            // check.
            if (Result) Result = (val >= _min && val <= _max);
            if (!Result){
                msg = Symbol.ensureSymbol("Err.Range").getText() + _min + " ... " + _max + ": " + buf;
                break;
            }
            if (Result && val % _mult != 0){
                Result = false;
                msg = Symbol.ensureSymbol("Err.Mult").getText() + _mult + ": " + buf;
            }
            break;
        case Dbl:
            // A blank field is set to "0" while dval stays 0, so it passes only when 0 lies in the
            // range.
            if (S.isBlank(buf)) tf.setText("0");
            else if (Result = S.isNumberD(buf)) dval = S.atod(buf);

            if (Result) Result = (dval >= _dmin && dval <= _dmax);
            if (!Result)
                msg = Symbol.ensureSymbol("Err.Range").getText() + S.dbl2loc(_dmin) + " ... " + S.dbl2loc(_dmax) + ": " + buf;
            break;

        default:
            if (isTypeTime()){ // Note: a valid time could be "    :  :  . " with spaces for blanks
                Result = MTimeUtils.valid(buf, true, false);
                msg = MTimeUtils.errMsg();
            }
            else if (isTypeDate()){
                Result = MDate.valid(buf, true, false);
                msg = MDate.errMsg();
            }
            break;
        }
        // Focus returns to the failing field before S.err shows msg.
        if (!Result && showMsg){
            tf.requestFocus();
            S.err(msg);
        }
        return Result;
    }
}
