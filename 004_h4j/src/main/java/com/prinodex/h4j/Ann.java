/*
 * Loads the annotation ini file as a Key and, only when Settings and Parameters exist and
 * AnnShr.init accepts the Device value, publishes itself in the static t. Otherwise t stays null,
 * so data() is false. Construction then runs in order: it resolves the parameter selection into
 * AnnEcg's static arrays, loads the error table, links AnnMB to AnnDev and AnnShr, parses
 * equations and adds an empty Find section. The static cmd dispatches the annotation menu
 * commands.
 */
package com.prinodex.h4j;

import com.prinodex.share.IntList;
import com.prinodex.share.Key;
import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

final class Ann extends Key
{
	static final String Fname = "ann1.ini";
	static final String TableX = "ann1tb";
	static final String F_Value = "Value";
	static final String F_SaveOff = "SaveOff";
	static final String F_SaveOn = "SaveOn";
	static final String S_Parm = "Parameters";
	static final String S_Equ = "Equations";
	static final String S_Find = "Find";
	static final String S_Sel = S_Parm + ".select";
	static Ann t;
	final Sect _set;
	Equ[] _equ = new Equ[0];
	int[] _errOff = new int[0];
	Object[][] _err = new Object[0][0];
	
	static boolean data() { return Opt.optInstance.isAnno() && t != null; }
	static boolean isIni() { return S.isFile(Ini.iniSingleton.fname(Fname)); }
	String table(int ind) { return Ini.iniSingleton.fname(TableX+ind+".txt"); }
	
	Ann()
	{
		super(Ini.iniSingleton.fname(Fname),KST.KnoZip);
		// A failed load clears t and _set before anything else reads them.
		if (!good()) { t = null; _set = null; return; }
		_set = getSection("Settings", SST.AllowNullResult);
		Sect sectParm = getSection(S_Parm, SST.AllowNullResult);
		String dev = _set == null ? null : _set.fieldValue("Device",Sect.EFieldReturnBehavior.Null);
		if (_set == null || sectParm == null || !AnnShr.init(dev)) { t = null; S.err("Flawed ini file: "+fname()); }
		else
		{
			t = this;
			// initParm reads AnnDev.t sections, so an AnnDev instance must already exist here.
			initParm(true);
			initErr();
			AnnMB.set(AnnDev.t,AnnShr.t);
			initEqu();
			addSect(S_Find, (StrList)null);
		}
	}
	
	private void initEqu()
	{
		Sect sect = getSection(S_Equ,SST.AllowNullResult);
		List<Equ> eqs = new ArrayList<Equ>();
		if (sect == null) return;
		String[] list = sect.ff(F_Value,Sect.EFieldReturnBehavior.Fake).toArrayS();
		if (list.length == 0) return;
		// index counts only accepted lines, so equation indices stay contiguous: lines "(a)", "x",
		// "(b)" yield indices 0 and 1.
		for(int i=0, index=0; i<list.length; i++)
		{
			String buf = list[i];
			int beg = buf.indexOf('('), end = buf.lastIndexOf(')');
			// Needs a '(' and a last ')' with at least one character between them, so "()" is
			// skipped.
			if (end > beg+1 && beg > -1) eqs.add(new Equ(buf,index++));
		}
		if (eqs.size() > 0) _equ = eqs.toArray(new Equ[eqs.size()]);
	}
	
	static class Equ
	{
		final String _if;
		final short _ind;
		final Color _color;
		final boolean _checked;
		int _cnt;
		
		Equ(String buf, int ind)
		{
			int beg = buf.indexOf('('), end = buf.lastIndexOf(')');
			String ifs = buf.substring(beg,end+1);
			Color color = null;
			_ind = (short)ind;
			// Checked when any '1' appears from the closing parenthesis onward, as in "(a>b)
			// red,1".
			_checked = buf.substring(end).indexOf('1') > -1;
			// Trailing text is read only when at least three characters follow ')'. Its first
			// comma token, lowercased, is taken as the color and appended to the condition text. A
			// null color becomes black.
			if (end < buf.length()-3)
			{
				Parse p = new Parse(buf.substring(end+1),",");
				if (p.cnt() >= 1)
				{
					buf = p.get(0).trim().toLowerCase();
					color = S.toColor(buf);
					ifs += " "+buf;
				}
			}
			_color = color == null ? Color.black : color;
			_if = ifs;
		}
		
		/**
		 * Counts over the current instance, so t must be non-null.
		 */
		static int numChecked()
		{
			Equ[] equs = t._equ;
			int count = 0;
			for(int i=0; i<equs.length; i++) if (equs[i]._checked) count++;
			return count;
		}
	}
	
	/**
	 * With add true, Parameters is copied into Parameters.select and saved before the selection is
	 * read.
	 */
	void initParm(boolean add)
	{
		Sect sectParm = getSection(S_Parm, SST.AllowNullResult);
		IntList badSel = new IntList();
		IntList order = new IntList();
		if (add)
		{
			addSect(S_Sel,sectParm);
			write();
		}
		String[] sel = getSection(S_Sel).ff(F_Value,Sect.EFieldReturnBehavior.Fake).toArrayS();
		String[] parm;
		AnnEcg._parm = parm = sectParm.ff(F_Value,Sect.EFieldReturnBehavior.Fake).toArrayS();
		AnnEcg._parmDesc = new String[parm.length];
		
		int i,j;
		// Each selected name maps to its first case-insensitive match in parm, kept in selection
		// order. Positions without a match go to badSel.
		for(i=0; i<sel.length; i++)
		{
			for(j=0; j<parm.length; j++) if (parm[j].equalsIgnoreCase(sel[i]))
			{ order.add(new Integer(j)); break; }
			if (j >= parm.length) badSel.add(new Integer(i)); // selected parm no longer exists
		}
		if (badSel.size() > 0)
		{
			StrList selList = getSection(S_Sel).ff(F_Value,Sect.EFieldReturnBehavior.Fake);
			StrList selRes = new StrList();
			// Removing from the highest position down keeps the remaining stored positions valid.
			// The section is then rewritten as "Value = name" lines and saved.
			for(i=badSel.size()-1; i>-1; i--) selList.remove(badSel.getInt(i));
			for(i=0; i<selList.size(); i++) selRes.add(F_Value+" = "+selList.getS(i));
			getSection(S_Sel).rep(selRes);
			write(true);
		}
		
		for(i=0; i<parm.length; i++)
		{
			String arg = parm[i];
			// The description comes from the first ExByte section whose Var matches. Otherwise the
			// parameter name itself is used.
			for(j=0; j<AnnDev.t.getSectionCount(); j++)
				if (AnnDev.t.getSection(j).getName().equalsIgnoreCase("ExByte") &&
					AnnDev.t.getSection(j).fieldValue("Var").equalsIgnoreCase(arg))
				{ AnnEcg._parmDesc[i] = AnnDev.t.getSection(j).fieldValue("Desc"); break; }
			if (j >= AnnDev.t.getSectionCount()) AnnEcg._parmDesc[i] = arg;
		}
		AnnEcg._parmInd = order.toArrayInt();
	}

	static void cmd(ECmd ind)
	{
		// Find is ignored unless the root command is CmdPage.
		if (ind == ECmd.CmdMedFind && Root.cmd() != ECmd.CmdPage) return;
		switch(ind)
		{
		case CmdMedFind: AnnFind.run(); break;
		case CmdMedDeviceLog: S.jexec("med",true,
						"-pat "+Ini.iniSingleton.curDir(), 512); break;
		case CmdMedAnnotation: cmdAnn(); break;
		case CmdMedEditEx: AnnEdit.run(); break;
		default: S.fatal("Unknown command: "+ind); break;
		}
	}
	
	/**
	 * Root view and files are closed before janno runs, then reopened, and the same root command
	 * is re-added.
	 */
	static void cmdAnn()
	{
		ECmd cmd = Root.cmd();
		Root.remove();
		Files.closeAll();
		S.jexec("janno",true,null,512);
		Files.openAll();
		Root.add(cmd,false);
	}
	
	/**
	 * Rows are "offset,text,text". The offset is halved before relative formatting, and malformed
	 * rows show "???". A missing file leaves zero rows.
	 */
	private void initErr()
	{
		String[] rows = S.file2array(Ini.iniSingleton.fname("ann1err.txt"),true, true);
		if (rows == null) { _err = new Object[0][3]; return; }
		_err = new Object[rows.length][3];
		_errOff = new int[rows.length];
		for(int i=0; i<rows.length; i++)
		{
			Object[] row = _err[i];
			StringTokenizer st = new StringTokenizer(rows[i],",");
			if (st.countTokens() == 3)
			{
				_errOff[i] = Off.str2off(st.nextToken());
				row[0] = Off.toStrRel(_errOff[i]/2);
				row[1] = st.nextToken();
				row[2] = st.nextToken();
			}
			else { row[2] = row[1] = row[0] = "???"; }
		}
	}
}
