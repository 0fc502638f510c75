package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public final class Sect implements Iterable<Field>
{
	private static final char Esc = '`';

	public enum EFieldReturnBehavior { Null , Fatal , Fake }

	public enum Type { UniqueValues, NonUniqueValues, List }

	private static final Symbol ErrFieldNotFound = Symbol.Err_Sect_FieldNotFound;

	private static final CmpArgInd CmpArg = new CmpArgInd();

	private static final SortArgInd SortArg = new SortArgInd();

	public static final char[][] LangMap;

	// character replacement pairs read from the [Map] section of the language ini file
	static
	{
	char[][] map = null;
	String fname  = S.dirWork() + "/ini/" + S.lang() + ".ini";
	String [] lines = S.file2array(fname, true, true);
	ArrayList<char []> list = new ArrayList<char []> ();
	if(lines != null)
	{
		boolean found = false;
		for(int ia = 0; ia < lines.length; ia++)
		{
		if(!found)
			found = lines[ia].trim().equals("[Map]");
		else
			if(lines[ia].startsWith("["))
				break;
			else if(lines[ia].startsWith("Map"))
			{
			int pos = lines[ia].indexOf("=");
			if(pos > -1 && pos < (lines[ia].length() - 1))
			{
			StringTokenizer st = new StringTokenizer(lines[ia].substring(pos + 1));
			if(st.countTokens() == 2)
			{
			char [] m = new char[2];
			m[0] = (char) S.atoi(st.nextToken().trim());
			m[1] = (char) S.atoi(st.nextToken().trim());
			list.add(m);
			}
			}
			}
		}
	}
	if(list.size() > 0)
		map = list.toArray(new char[list.size()][2]);
	LangMap = map;
	}

	private static boolean _faked;
	protected static boolean faked() {return _faked;}
	protected void write(PrintWriter pw) {dump(_argv, pw);}
	public int length() {return _argv.size();}
	public Key key() {return _key;}
	public String getName() {return _name;}
	protected boolean sorted() {return _sorted;}
	public int lastIndex() {return _lastI;}

	public String fieldValue(String name) {return fieldValue(name, _default, 0);}
	public String fieldValue(String name, EFieldReturnBehavior stat) {return fieldValue(name, stat, 0);}
	public Color color(String name) {return color(name, _default, 0);}
	public Color color(String name, EFieldReturnBehavior stat) {return color(name, stat, 0);}
	public long longValue(String name, EFieldReturnBehavior stat) {return longValue(name, stat, 0);}
	public long longValue(String name) {return longValue(name, _default, 0);}
	private long longValue(String name, EFieldReturnBehavior stat, int ind) {return S.atol(fieldValue(name, stat, ind));}
	public int intValue(String name, EFieldReturnBehavior stat) {return intValue(name, stat, 0);}
	public int intValue(String name) {return intValue(name, _default, 0);}
	protected int intValue(String name, EFieldReturnBehavior stat, int ind) {return S.atoi(fieldValue(name, stat, ind));}
	public boolean booleanValue(String name, EFieldReturnBehavior stat) {return booleanValue(name, stat, 0);}
	public boolean booleanValue(String name) {return booleanValue(name, _default, 0);}
	private boolean booleanValue(String name, EFieldReturnBehavior stat, int ind) {return S.atob(fieldValue(name, stat, ind));}
	public double doubleValue(String name, EFieldReturnBehavior stat) {return doubleValue(name, stat, 0);}
	public double doubleValue(String name) {return doubleValue(name, _default, 0);}
	private double doubleValue(String name, EFieldReturnBehavior stat, int ind) {return S.atod(fieldValue(name, stat, ind));}
	public StringTokenizer st(String name, EFieldReturnBehavior stat) {return st(name, stat, 0);}
	public StrList ff(String name) {return ff(name, _default);}

	public void rep(StrList v)
	{
	_argv = v;
	_key.setDirty(true);
	}

	public void setField(String name) {setField(name, "");}
	public void setField(String name, long val) {setField(name, Long.toString(val));}
	public void setField(String name, boolean v) {setField(name, v?"1":"0");}
	public void setField(String name, javax.swing.text.JTextComponent v) {if(v != null) setField(name, v.getText());}
	public void setField(String name, JToggleButton v) {if(v != null) setField(name, v.isSelected()?"1":"0");}

	public StrList getRawLinesCopy() {return (StrList) _argv.clone();}

	public StrList setRawLines(StrList v) 
	{
	_argv = (StrList) v.clone();
	_key.setDirty(true);
	return v;
	}

	public StrList getRawLines() {return _argv;}
	public String[] getRawLinesArray() 
	{
	return _argv.toArrayS();
	}

	private Key _key;

	private String _name;

	public StrList _argv;

	private StrList _ff;

	private ArrayList<ArgInd> _argvS;

	private int _lastI;

	private boolean _sorted;

	public static EFieldReturnBehavior _default = EFieldReturnBehavior.Fatal;

	public UIDescription getUIDescription() {return new UIDescription(getRawLinesArray());}

	public Sect(Key key, String name, StrList argv)
	{
	_key = key;
	_name = name == null ? "" : name;
	_argv = argv == null ? new StrList(4) : argv;
	}

	public Sect(Key key, String name) {this(key, name, (StrList) null);}
	public Sect(Key key, SectionDict name, StrList argv) {this(key, name.getName(), argv);}
	public String toString() {return _name;}
	public Sect(Key key, SectionDict name, String[] argv) {this(key, name.getName(), argv);}

	public Sect(Key key, String name, String[] argv) {
		this(key, name, argv == null ? (StrList) null : new StrList(java.util.Arrays.asList(argv)));
	}
	public String namef(int index)
	{
	String Result = null;
	if(index < 0 || index >= length())
		return Result;
	Result = _argv.get(index).toString();
	int pos = Result.indexOf(_key._delimCh);
	if(pos > -1)
		Result = S.trimR(Result.substring(0, pos));
	return Result;
	}

	public String findFieldLine(int index)
	{
	String Result = null;
	if(index < 0 || index >= length())
		return Result;
	Result = _argv.get(index).toString();
	if(Result.indexOf(Esc) > -1 || LangMap != null)
		Result = stripBQ(Result);
	return Result;
	}

	// index < 0 collects all values of the field into _ff
	private String fieldValue(String fName, EFieldReturnBehavior fst, int index)
	{
	String Result = null;
	String fldN = fName.trim().toLowerCase(Locale.US);
	char commentCh = _key._commentCh;
	char delimCh = _key._delimCh;
	int pos;
	if((pos = fldN.indexOf(delimCh)) > -1)
		fldN = S.trimR(fldN.substring(0, pos));
	if(index < 0)
	if(_ff == null)
		_ff = new StrList(4);
	else
		_ff.clear();
	if(sorted())
		Result = UnicodeUtils.instance.unescape((search(fldN, index)));
	else 
	{
	int iIndex = 0;
	for(_lastI = 0; _lastI < _argv.size(); _lastI++)
	{
	String buf = findFieldLine(_lastI);
	if((pos = buf.indexOf(delimCh)) > -1 && buf.substring(0, pos).trim().equalsIgnoreCase(fldN))
	if(iIndex++ >= index)
	{
	Result = buf.substring(pos + 1).trim();
	Result = UnicodeUtils.instance.unescape(Result);
	if(commentCh != 0 && Result.indexOf(commentCh) > 0)
	if(Result.charAt(0) == commentCh)
		Result = "";
	else
		if((pos = Result.lastIndexOf(commentCh)) > Result.lastIndexOf('"'))
		Result = Result.substring(0, pos).trim();
	if(Result.length() > 1 && Result.charAt(0) == '"' && Result.charAt(Result.length() - 1) == '"')
		if(Result.length() < 3)
		Result = "";
		else
		Result = Result.substring(1, Result.length() - 1);
	if(_key._dollar && Result.length() > 1 && Result.charAt(0) == '$')
	{
	int tmpLast = _lastI;
	Result = fieldValue(Result.substring(1), fst, 0);
	_lastI = tmpLast;
	}
	if(index > -1)
		break;
	_ff.add(Result);
	}
	}
	}
	_faked = Result == null;
	if(Result == null)
	if(fst == EFieldReturnBehavior.Fake)
		Result = "";
	else
	if(fst == EFieldReturnBehavior.Fatal)
		S.fatal(_key._fname + " [" + _name + "] " + ErrFieldNotFound.getText() + fldN);
	return Result;
	}

	// decodes ``x escape sequences and applies LangMap
	private static String stripBQ(String buf)
	{
	StringBuffer sb = new StringBuffer(buf);
	for(int ia = 0; ia < sb.length() - 2; ia++)
	if(sb.charAt(ia) == Esc && sb.charAt(ia + 1) == Esc)
	{
	char ch = Character.toLowerCase(sb.charAt(ia + 2));
	sb.delete(ia, ia + 2);
	switch(ch)
	{
	case 'b':	ch = '\u0008'; break;
	case 'f':	ch = '\u000c'; break;
	case 'n':	ch = '\n'; break;
	case 'r':	ch = '\r'; break;
	case 't':	ch = '\t'; break;
	case 'u':	ch = (char) S.atoi("0x" + sb.substring(ia + 1, ia + 5));
					sb.delete(ia + 1, ia + 5);
					break;
	default:	ch = '\u0000'; break;
	}
	if(ch != '\u0000')
		sb.setCharAt(ia, ch);
	}
	if(LangMap != null)
	for(int ia = 0; ia < sb.length(); ia++)
	{
	char ch = sb.charAt(ia);
	for(int ib = 0; ib < LangMap.length; ib++)
	if(ch == LangMap[ib][0])
	{
		sb.setCharAt(ia, LangMap[ib][1]);
		break;
	}
	}
	return sb.toString();
	}
	
	public static String[] line2Fld(String line) {
		if(line==null) return null;
		final char commentCh= ';'; 
		final char delimCh= '=';
		line= line.trim();
		int pos;
		if(!S.isBlank(line) && line.charAt(0) != commentCh && (pos=line.indexOf(delimCh))>=2) {
			String [] Result= new String[2];
			Result[0]= line.substring(0, pos).trim();
			String buf= line.substring(pos + 1).trim();
			if(buf.length() > 0 && buf.charAt(0) == '"' && buf.charAt(buf.length() - 1) == '"') {
				if(buf.length() < 3)
					buf= "";
				else
					buf= buf.substring(1, buf.length() - 1);
			}
			Result[1]= buf;
			return Result;
		} else
			return null;

	}
	
	public String[] line2Fld(int index) {
		return line2Fld(findFieldLine(index));
	}

	private StringTokenizer st(String fName, EFieldReturnBehavior fst, int index)
	{
	String buf = fieldValue(fName, fst, index);
	StringTokenizer Result = buf == null ? null : new StringTokenizer(buf);
	return Result;
	}

	private Color color(String fName, EFieldReturnBehavior fst, int index)
	{
	StringTokenizer st = st(fName, fst, index);
	Color Result = null;
	if(st != null) 
	{
	int[] rgb = {0,0,0};
	for(int ia = 0; ia < rgb.length && st.hasMoreElements(); ia++)
		rgb[ia] = S.atoi(st.nextToken().trim());
	Result = new Color(rgb[0], rgb[1], rgb[2]);
	}
	return Result;
	}

	public static char _and;

	public static boolean _andFound;

	public String fAnd(String fName)
	{
	String Result = null;
	String buf = fieldValue(fName, EFieldReturnBehavior.Fatal, 0);
	_keyCode = 0;
	Result = f2And(buf);
	return Result;
	}

	public static String f2And(String buf)
	{
	String Result = buf;
	_and = 0;
	_andFound = false;
	if(!S.isBlank(buf))
	{
	int pos = buf.indexOf('&');
	if(pos > -1 && pos < (buf.length() - 1) && buf.charAt(pos + 1) == '&')
		pos = -1;
	_and = Character.toUpperCase(buf.charAt(pos + 1));
	_andFound = pos > -1;
	_andPos = Math.max(0, pos);
	if(pos <= 0)
		Result = buf.substring(pos + 1);
	else
		Result = buf.substring(0, pos) + buf.substring(pos + 1);
	Result = keyCode(Result);
	}
	return Result;
	}

	private static int _keyCode;

	private static int _keyMask;

	private static int _andPos;

	private static String keyCode(String in)
	{
	String up = in.trim().toUpperCase();
	int indC = up.indexOf("CTRL-"), indS = up.indexOf("SHIFT-"), indF = up.indexOf("FN-"), indA = up.indexOf("ALT-");
	_keyCode = 0;
	_keyMask = 0;
	if(indC < 0 && indS < 0 && indA < 0 && indF < 0)
		return in;
	if(indF > -1)
	{
	int[] fn = {KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4, KeyEvent.VK_F5, KeyEvent.VK_F6,
				KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F9, KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12};
	int val = S.atoi(up.substring(up.lastIndexOf('-') + 1)) - 1;
	_keyCode = fn[S.range(0, 12, val)];
	}
	else
		_keyCode = up.charAt(up.length() - 1);
	if(indC > -1)
		_keyMask |= InputEvent.CTRL_MASK;
	if(indS > -1)
		_keyMask |= InputEvent.SHIFT_MASK;
	if(indA > -1)
		_keyMask |= InputEvent.ALT_MASK;
	return in.substring(0, Math.max(up.lastIndexOf(' '), up.lastIndexOf('\t'))).trim();
	}

	public static void setAcceleratorMnemonic(JMenuItem j)
	{
	j.setMnemonic(_and);
	try {
	j.setDisplayedMnemonicIndex(_andPos);
	} catch(Exception e) {
	}
	if(_keyCode > 0)
		j.setAccelerator(KeyStroke.getKeyStroke(_keyCode, _keyMask));
	}

	public void setField(String fName, String inVal)
	{
	String val = inVal;
	boolean isB = S.isBlank(val);
	int ind = fName.indexOf(_key._delimCh);
	if(ind > -1)
		fName = fName.substring(0, ind).trim();
	String fld = fieldValue(fName, EFieldReturnBehavior.Null, 0);
	if(!_key.allowFieldChange(this, fName, fld, inVal))
		return;
	_key.notifyFieldChange(this, fName, fld, inVal);
	if(fld == null)
	{
	_key.setDirty(true);
	if(isB)
		appendLine(fName + " " + _key._delimCh);
	else
		appendLine(fName + " " + _key._delimCh + " " + val);
	}
	else
	if((val != null && !fld.equals(val)) || (val == null && fld.length() > 0))
	{
	_key.setDirty(true);
	int rawI = sorted() ? _argvS.get(_lastI)._index : _lastI;
	fld = findFieldLine(rawI);
	ind = fld.indexOf(_key._delimCh);
	if(isB)
		fld = fld.substring(0, ind + 1);
	else
		fld = fld.substring(0, ind + 1) + " " + val;
	_argv.set(rawI, fld);
	}
	}

	public void rep(int index, String val)
	{
	_argv.set(index, val);
	_key.setDirty(true);
	}

	public void appendLine(String fld)
	{
	_key.setDirty(true);
	_argv.add(fld);
	}

	public void appendLines(List<String> flds)
    {
        for (String s : flds) {
            appendLine(s);
        }
	}

	public void removeBlankLines(boolean removeEmbedded)
	{
	while(length() > 0 && S.isBlank(findFieldLine(0)))
		_argv.remove(0);
	while(length() > 0 && S.isBlank(findFieldLine(length() - 1)))
		_argv.remove(length() - 1);
	if(!removeEmbedded)
		return;
	for(int ia = 0; ia < length(); )
	if(S.isBlank(findFieldLine(ia)))
		_argv.remove(ia);
	else
		ia++;
	}

	private void dump(java.util.List<?> list, PrintWriter pw)
	{
	boolean deb = pw == null;
	boolean sortedList = false;
	String fieldName;
	if(!S.isBlank(_name))
	{
	fieldName = _key._sectChBeg + _name + _key._sectChEnd;
	if(deb)
	S.debug(fieldName);
	else
	pw.println(UnicodeUtils.instance.escape(fieldName));
	}
	if(list.size() > 0)
		sortedList = list.get(0) instanceof ArgInd;
	for(int ia = 0; ia < list.size(); ia++)
	{
	if(sortedList)
	{
	ArgInd ii = (ArgInd) list.get(ia);
	fieldName = ii._fName + " " + ii._index + " " + ii._value;
	}
	else
		fieldName = list.get(ia).toString();
	if(deb)
		S.debug(fieldName);
	else
		pw.println(UnicodeUtils.instance.escape(fieldName));
	}
	}

	public String[] getLines()
	{
	String[] Result = new String[length()];
	for(int ia = 0; ia < length(); ia++)
		Result[ia] = findFieldLine(ia);
	return Result;
	}

	public String[] getLines(boolean keepBlank)
	{
	if(keepBlank)
		return getLines();
	StrList v = new StrList();
	String fld;
	for(int ia = 0; ia < length(); ia++)
	if(!S.isBlank(fld = findFieldLine(ia)))
		v.add(fld);
	if(v.size() < 1)
		return null;
	String[] Result = new String[v.size()];
	for(int ia = 0; ia < Result.length; ia++)
		Result[ia] = v.get(ia).toString();
	return Result;
	}

	public StrList ff(String name, EFieldReturnBehavior stat)
	{
	StrList Result = null;
	String f = fieldValue(name, stat, -1);
	if(f != null)
		Result = new StrList(_ff);
	return Result;
	}

	public StrList getRawLinesList(boolean keepBlank)
	{
	if(keepBlank)
		return getRawLinesCopy();
	StrList Result = new StrList();
	String fld;
	for(int len = length(), ia = 0; ia < len; ia++)
	if(!S.isBlank(fld = findFieldLine(ia)))
		Result.add(fld);
	return Result;
	}

	public int length(boolean keepBlank)
	{
	int len = length();
	if(keepBlank)
		return len;
	int Result = 0;
	for(int ia = 0; ia < len; ia++)
	if(!S.isBlank(_argv.get(ia).toString()))
		Result++;
	return Result;
	}

	private String search(String fldN, int index)
	{
	String Result = null;
	ArgInd arg = new ArgInd(fldN, -1);
	if((_lastI = Collections.binarySearch(_argvS, arg, CmpArg)) < 0)
		return null;
	while(_lastI > 0 && fldN.equals(_argvS.get(_lastI - 1)._fName)) 
		_lastI--;
	if(index < 0)
	{
	for(int ind = _lastI; ind < _argvS.size(); ind++)
	{
	if(!(arg = _argvS.get(ind))._fName.equals(fldN)) 
		break;
	if(arg._value.indexOf(Esc) > -1 || LangMap != null)
		_ff.add(stripBQ(arg._value));
	else
		_ff.add(arg._value);
	}
	Result = _ff.get(0).toString();
	}
	else
	Result = (arg = (ArgInd) _argvS.get(_lastI))._value;
	if(Result.indexOf(Esc) > -1 || LangMap != null)
		Result = stripBQ(Result); 
	return Result;
	}

	protected void sort()
	{
	if(sorted())
		return;
	_argvS = new ArrayList<ArgInd>(this.length());
	for(int ia = 0, N = length(); ia < N; ia++)
	{
	String buf;
	if((buf = _argv.get(ia).toString().trim()).length() > 0 && buf.charAt(0) != _key._commentCh)
		_argvS.add(new ArgInd(buf, ia));
	}
	_sorted = true;
	Collections.sort(_argvS, SortArg);
	}

	private static class CmpArgInd implements Comparator<ArgInd>
	{
	@Override
	public int compare(ArgInd a1, ArgInd a2)
	{
	ArgInd s1 = a1;
	ArgInd s2 = a2;
	int Result = s1._fName.compareTo(s2._fName);
	return Result;
	}
	}

	private static class SortArgInd implements Comparator<ArgInd>
	{
	@Override
	public int compare(ArgInd a1, ArgInd a2)
	{
	ArgInd s1 = a1;
	ArgInd s2 = a2;
	int Result = s1._fName.compareTo(s2._fName);
	if(Result == 0)
		Result = s1._index - s2._index;
	return Result;
	}
	}

	private class ArgInd
	{
	private String _fName, _value;

	private int _index;

	private ArgInd(String buf, int index)
	{
	int pos = buf.indexOf(_key._delimCh);
	_index = index;
	_value = null;
	if(pos > -1)
	{
	char commentCh = _key._commentCh;
	_fName = buf.substring(0, pos).trim().toLowerCase(Locale.US);
	_value = buf.substring(pos + 1).trim();
	if(commentCh != 0 && _value.indexOf(commentCh) > 0)
	if(_value.charAt(0) == commentCh)
		_value = "";
	else
	if((pos = _value.lastIndexOf(commentCh)) > _value.lastIndexOf('"'))
		_value = _value.substring(0, pos);
	if(_value.length() > 1 && _value.charAt(0) == '"' && _value.charAt(_value.length() - 1) == '"')
		if(_value.length() < 3)
		_value = "";
		else
		_value = _value.substring(1, _value.length() - 1);
	if(_key._dollar && _value.length() > 1 && _value.charAt(0) == '$')
		_value = fieldValue(_value.substring(1), EFieldReturnBehavior.Fake, 0);
	}
	else
		_fName = buf;
	}
	}

    @Override
    public java.util.Iterator<Field> iterator() {
        return new FieldIterator();
    }

    class FieldIterator implements java.util.Iterator<Field> {

        java.util.Iterator<String> lines;

        Field currentField = null;

        FieldIterator() {
            lines = _argv.iterator();
            fill();
        }

        private void fill() {
            currentField = null;
            do {
                if (!lines.hasNext()) {
                    currentField = null;
                    return;
                }
                String s = lines.next();
                String[] f = line2Fld(s);
                if (f != null) {
                    currentField = new Field(f[0], f[1]);
                }
            } while (currentField == null);
        }

        @Override
        public boolean hasNext() {
            return currentField != null;
        }

        @Override
        public Field next() {
            Field f = currentField;
            fill();
            return f;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Remove not supported");
        }
    }

	public void setField(DataDict field, int ind) {
		field.assertSection(getName());
		setField(field.getFieldName(), ind);
	}

	public void setField(DataDict field, String ind) {
		field.assertSection(getName());
		setField(field.getFieldName(), ind);
	}

	public int intValue(DataDict field) {
		field.assertSection(getName());
		return intValue(field.getFieldName());
	}

	public String fieldValue(DataDict field) {
		field.assertSection(getName());
		return fieldValue(field.getFieldName());
	}

	public String fieldValue(DataDict field, EFieldReturnBehavior efft) {
		field.assertSection(getName());
		return fieldValue(field.getFieldName(), efft);
	}

	public boolean isFieldSet(DataDict name) {
		name.assertSection(getName());
		return isFieldSet(name.getFieldName());
	}

	private boolean isFieldSet(String fieldName) {
		String fieldValue = fieldValue(fieldName, EFieldReturnBehavior.Null);
		return null != fieldValue && !"".equals(fieldValue);
	}

	public boolean hasField(String fieldName) {
		String fieldValue = fieldValue(fieldName, EFieldReturnBehavior.Null);
		return null != fieldValue;
	}

	public boolean fieldHasData(DataDict name) {
		String v = fieldValue(name.getFieldName(), EFieldReturnBehavior.Null);
		if (v == null) {
			return false;
		}
		if ("".equals(v)) {
			return false;
		}
		return true;
	}

	public int getFieldCount() {
		return length(false);
	}

	public Type getSectionType() {
		Set<String> fields = new HashSet<>();
		for (String s : getRawLines()) {
			if (!s.contains("=")) {
				return Type.List;
			}
			String[] sl = s.split("\\s*=\\s*");
			String fieldName = sl[0].trim();
			if (fields.contains(fieldName)) {
				return  Type.NonUniqueValues;
			}
			fields.add(fieldName);
		}
		return Type.UniqueValues;
	}

}
