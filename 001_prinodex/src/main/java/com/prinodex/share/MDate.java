package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class MDate
	{
	public static final char				SepIso='-';						//	Date separator char (ISO dates)
	public static final String				SepIsoStr=String.valueOf(SepIso);//	Date separator (ISO dates)
	public static final String				LocIso="yyyy-MM-dd";			//	Date format for parsing
	public static final String				LocDMY="dd-MMM-yyyy";			//	Date format for misc uses
	public static final String				LangMMM[];						//	Month names of the language
	public static final SimpleDateFormat	SDFiso=new SimpleDateFormat(LocIso);//	Format in some places
	public static final int					Len=LocIso.length();				//	Date string serial length
	public static final int					CountTok=3;						//	Day month year
	public static final int					MM[]={31,29,31,30,31,30,31,31,30,31,30,31};//	Days in each month (2 is special)
	public static final int					YYlo=1850;						//	Lowest year allowed
	public static final int					YYhi=2100;						//	Highest year allowed
	private static boolean					_isIso=false;					//	Locale is "yyyy-MM-dd" of ISO format
	private static boolean					_isDMY=false;					//	Language dependent date format, DD-MMM-yyyy form
	private static String					_errMsg=null;					//	Last validation error
	private static String					_loc=LocIso;					//	Date format for misc usage
	private static StringBuffer				_sb=new StringBuffer(_loc);		//	For month substitution
	private static char						_sep=SepIso;					//	Date separator char
	private static char						_mdySep;						//	Date separator char for control panel
	private static String					_sepStr=SepIsoStr;				//	Date separator as String
	private static String					_sep2=_sepStr+_sepStr;			//	Date separator as 2 Strings
	private static String					_mdyCtrl;						//	m/d/y control panel string
	private static int						_ymx[]={0,1,2};					//	ymd locale for later
	private static int						_ymxPos[]={0,5,8};				//	ymd locale positions
static
	{
	StrList mmm=Symbol.Months_Month.getTextList();				//	Months of year
	LangMMM=(mmm==null)?DT.Month:mmm.toArrayS();
	init0();
	}
public static String errMsg()
	{
	return(_errMsg);
	}
public static String locale()
	{
	return(_loc);
	}
public static char sep()
	{
	return(_sep);
	}
public static boolean isIso()
	{
	return(_isIso);
	}
public static boolean isDMY()
	{
	return(_isDMY);
	}
public static String iso()
	{
	return(iso(System.currentTimeMillis()));
	}
public static String iso(Calendar c)
	{
	return(iso(c.getTime()));
	}
public static String iso(long t)
	{
	return(iso(new Date(t)));
	}
public static String iso(Date date)
	{
	return(SDFiso.format(date));
	}
/*
	This gets *my* locale in advance of any foreign date settings from my Control Panel
*/
private static void init0()
	{
	/*	Some fixed date with distinct year, month and day digits.
	*/
	Calendar cal=new GregorianCalendar(1999,10,22,0,0,0);
	String buf=DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTime());
	StringBuffer sb=new StringBuffer();

	_ymx[0]=buf.indexOf('9')/3;
	_ymx[1]=buf.indexOf('1')/3;
	_ymx[2]=buf.indexOf('2')/3;
	_sep=buf.charAt(2);

	for (int i=0; i<3; i++)
		{
		for (int j=0; j<3; j++)
			{
			if (_ymx[j]==i)
				{
				switch (j)
					{
					case 0: sb.append("yyyy"); break;
					case 1: sb.append("MM"); break;
					case 2: sb.append("dd"); break;
					}

				if (i<2)
					sb.append(_sep);

				break;
				}
			}
		}

	_loc=sb.toString();
	ymxPos();
	}
/*
	Finds *yours*, set up from the system Control Panel M/D/Y settings
*/
public static void initFromControlPanel(String mdy, char sep)
	{
	int			ind[]=new int[3];
	StringBuffer sb=new StringBuffer();

	_isDMY=false;

	if (mdy!=null)
		{
		_mdyCtrl=mdy.toLowerCase();
		_mdySep=sep;
		_sep=sep;
		}
	else
		_sep=_mdySep;

	mdy=_mdyCtrl;

	ind[0]=mdy.indexOf("y");
	ind[1]=mdy.indexOf("m");
	ind[2]=mdy.indexOf("d");

	for (int i=0, j=0, k; i<3; i++)
		{
		for (j=0, k=0; k<2; k++)
			{
			j=ind[j]<ind[k+1] ? j : k+1;
			}

		ind[j]=99;
		_ymx[j]=i;

		switch (j)
			{
			case 0: sb.append("yyyy"); break;
			case 1: sb.append("MM"); break;
			case 2: sb.append("dd"); break;
			}

		if (i<2)
			sb.append(_sep);
		}

	if (sb.length()!=10)
		{
		sb=new StringBuffer(LocIso);
		_mdySep=SepIso;
		_sep=SepIso;
		_mdyCtrl=sb.toString().toLowerCase();
		_ymx[0]=0;
		_ymx[1]=1;
		_ymx[2]=2;
		}

	_loc=sb.toString();
	ymxPos();
	}
public static void setDMY(boolean v)
	{
	_isDMY=v;

	if (_isDMY)
		{
		_sep='-';
		_loc=LocDMY;
		_ymx=new int[] {2,1,0};
		ymxPos();
		}
	else
		{
		if (_mdyCtrl!=null)
			initFromControlPanel(null,'/');
		else
			init0();
		}
	}
public static void initSetIso()
	{
	_isIso=true;												//	Locale is "yyyy-MM-dd" of ISO format
	_sep=SepIso;
	_loc=LocIso;
	_ymx=new int[] {0,1,2};
	ymxPos();
	}
private static void ymxPos()
	{
	_sepStr=String.valueOf(_sep);
	_sep2=_sepStr+_sepStr;
	_sb=new StringBuffer(_loc);

	_ymxPos[0]=_loc.indexOf('y');
	_ymxPos[1]=_loc.indexOf('M');
	_ymxPos[2]=_loc.indexOf('d');
	}
/*
	@param	yy	Year, either 2004, or 96=1900+96, or 12=2000+12 all OK
	@param	mm	1-12
	@param	dd	1-31
*/
public static String iso(int yy, int mm, int dd)
	{
	if (yy<100)
		yy+=yy>80 ? 1900 : 2000;

	return(iso(new GregorianCalendar(yy,S.range(0,11,mm-1),dd)));
	}
/*
	@return	0 on error else 1-12
*/
public static int mon2mm(String mon)
	{
	return(mon2mm(mon,false));
	}
public static int mon2mm(String mon, boolean useForeignMMM)
	{
	int Result=0;
	String months[]=useForeignMMM ? LangMMM : DT.Month;

	for (int i=0; i<12; i++)
		{
		if (mon.equalsIgnoreCase(months[i]))
			{
			Result=i+1;
			break;
			}
		}
	return Result;
	}
/*
	Converts a dd-MMM-yyyy string to an ISO date string; "" on failure.
*/
public static String sb2iso(String buf)
	{
	int ymd[]=sb2ymd(buf);

	if (ymd[3]!=0)
		return("");

	return(iso(ymd[0],ymd[1],ymd[2]));
	}
public static String sb()
	{
	return(sb(-1,-1,-1));
	}
public static String sb(String yy, String mm, String dd)
	{
	return(sb(S.atoi(yy),S.atoi(mm)-1,S.atoi(dd)));
	}
/*
	For yy==-1, mm==-1, dd==-1, get today!
	@param	yy	Year, either 2004, or 96=1900+96, or 12=2000+12 all OK
	@param	mm	0-11
	@param	dd	1-31
*/
public static String sb(int yy, int mm, int dd)
	{
	if (yy==-1 && mm==-1 && dd==-1)
		{
		Calendar now=Calendar.getInstance();	// Today!
		yy=now.get(Calendar.YEAR);
		mm=now.get(Calendar.MONTH);				// 0-11
		dd=now.get(Calendar.DAY_OF_MONTH);
		}

	if (yy<100)
		yy+=yy>80 ? 1900 : 2000;

	String Result=S.ltoa(S.range(1,31,dd),2,true)
		+ '-'
		+ DT.Month[S.range(0,11,mm)]
		+ '-'
		+ S.ltoa(yy);
	return Result;
	}
/*
	@return	Integers[0..2]: 0=year, 1=month, 2=day
			Integers[3]: 0==success, -1==failure
*/
public static int[] sb2ymd(String buf)
	{
	StringTokenizer st=new StringTokenizer(buf,"-");
	boolean good=false;
	int yy=-1;
	int mm=-1;
	int dd=-1;
	int Result[]=new int[4];

	if (st.hasMoreElements())
		{
		dd=S.range(1,31,S.atoi(st.nextToken()));
		if (st.hasMoreElements())
			{
			String mon=st.nextToken();
			mm=mon2mm(mon);
			if (st.hasMoreElements())
				{
				yy=S.atoi(st.nextToken());
				good=true;

				if (yy<100)
					yy+=yy>80 ? 1900 : 2000;

				yy=S.range(YYlo,YYhi,yy);
				}
			}
		}

	Result[0]=yy;
	Result[1]=mm;
	Result[2]=dd;
	Result[3]=good ? 0 : -1;
	return(Result);
	}
/*
	For slash states, hold "--" or blank "" for nulls. This externalizes display.
	@param	buf	sb Date format string to be converted to locale
*/
public static String sb2loc(String buf, boolean slashes)
	{
	if (S.isBlank(buf) || buf.equals("--"))
		return(slashes ? _sep2 : "");

	String Result;
	int ymd[]=sb2ymd(buf);

	if (isDMY())
		{
		Result=S.ltoa(ymd[2],2,true)
		+ '-'
		+ LangMMM[ymd[1]-1]
		+ '-'
		+ ymd[0];
		}
	else
		{
		_sb.replace(_ymxPos[0],_ymxPos[0]+4,String.valueOf(ymd[0]));
		_sb.replace(_ymxPos[1],_ymxPos[1]+2,S.ltoa(ymd[1],2,true));
		_sb.replace(_ymxPos[2],_ymxPos[2]+2,S.ltoa(ymd[2],2,true));
		Result=(_sb.toString());
		}

	return(Result);
	}
/*
	@param	slashes	True to return "--" for blank
*/
public static String loc2sb(String buf, boolean slashes)
	{
	if (isBlank(buf))
		return(slashes ? "--" : "");

	String Result;
	int ymd[]=loc2ymd(buf);
	Result=S.ltoa(ymd[2],2,true)
		+ '-'
		+ DT.Month[ymd[1]]
		+ '-'
		+ ymd[0];

	return Result;
	}
/*
	@return	An integer array: 0=year, 1=month, 2=day
		Failure:	3=-1
		Success:	3=0
*/
public static int[] loc2ymd(String buf)
	{
	StringTokenizer st=new StringTokenizer(buf,_sepStr);
	int val[]=new int[CountTok];
	int Result[]=new int[] {0,0,0,-1};

	if (st.countTokens()!=CountTok)
		return(Result);

	for (int i=0; i<CountTok; i++)
		{
		if (i==1 && isDMY())
			val[i]=mon2mm(st.nextToken(),true);				//	Month of year
		else
			val[i]=S.atoi(st.nextToken());
		}

	for (int i=0; i<CountTok; i++)
		Result[i]=val[_ymx[i]];

	Result[0]=S.range(YYlo,YYhi,Result[0]);					//	Year
	Result[1]=S.range(0,11,Result[1]-1);					//	Index into MM[] table!
	Result[2]=S.range(1,31,Result[2]);						//	Day of month
	Result[3]=0;
	return(Result);
	}
public static Calendar loc2cal(String buf)
	{
	int ymd[]=loc2ymd(buf);
	Calendar Result=new GregorianCalendar(ymd[0],ymd[1],ymd[2]);
	return Result;
	}
public static Date loc2date(String buf)
	{
	return(loc2cal(buf).getTime());
	}
public static long loc2long(String buf)
	{
	return(loc2cal(buf).getTime().getTime());
	}
public static int[] iso2ymd(String buf)
	{
	StringTokenizer st=new StringTokenizer(buf,SepIsoStr);
	int Result[]=new int[] {0,0,0,-1};

	if (st.countTokens()!=CountTok)
		return Result;

	for (int i=0; i<CountTok; i++)
		Result[i]=S.atoi(st.nextToken());

	Result[0]=S.range(YYlo,YYhi,Result[0]);
	Result[1]=S.range(0,11,Result[1]-1);
	Result[2]=S.range(1,31,Result[2]);
	Result[3]=0;

	return Result;
	}
public static boolean incomplete(String buf)
	{
	boolean Result;

	if (buf==null)
		return(true);

	buf=buf.toUpperCase();

	if (isDMY())
		Result=buf.indexOf('D')==0 || buf.indexOf('D')==1 || buf.indexOf("-YYYY")>-1;	//	-YYYY for year order
	else
		Result=buf.indexOf('Y')>-1 || buf.indexOf('M')>-1 || buf.indexOf('D')>-1;		//	incomplete

	return Result;
	}
public static boolean isBlank(String buf)
	{
	return(incomplete(buf) || buf.length()<=2);
	}
public static boolean valid(String buf, boolean optional, boolean showMsg)
	{
	_errMsg=null;

	if (!optional || (buf.length()>2 && !buf.equalsIgnoreCase(_loc)))
		{
		StringTokenizer st=new StringTokenizer(buf,_sepStr);

		if (incomplete(buf) || st.countTokens()!=CountTok)
			{
			_errMsg=Symbol.Err_Date_Incomplete.getText();
			}
		else if (isDMY())
			{
			int ymd[]=new int[CountTok];

			ymd[2]=S.atoi(st.nextToken());							//	Day of month
			String mon=st.nextToken();
			ymd[1]=mon2mm(mon,true);								//	Month of year
			ymd[0]=S.atoi(st.nextToken());

			if (S.range(YYlo,YYhi,ymd[0])!=ymd[0])					//	Year
				_errMsg=Symbol.Err_Date_YYrange.getText()+ymd[0];
			else if (S.range(1,12,ymd[1])!=ymd[1])					//	Month
				_errMsg=Symbol.Err_Date_MMM.getText()+mon;
			else if (ymd[2]<1 || ymd[2]>MM[ymd[1]-1])				//	Day
				_errMsg=Symbol.Err_Date_DDrange.getText()+MM[ymd[1]-1]+"): "+ymd[2];
			else if (ymd[1]==2)
				{
				if (!isLeapYear(ymd[0]))
					{
					if (ymd[2]>28)
						_errMsg=Symbol.Err_Date_DDrange.getText()+"28):  29";
					}
				}
			}
		else
			{
			int val[]=new int[CountTok];
			int ymd[]=new int[CountTok];

			for (int i=0; i<CountTok; i++)
				val[i]=S.atoi(st.nextToken());

			for (int i=0; i<CountTok; i++)
				ymd[i]=val[_ymx[i]];

			if (S.range(YYlo,YYhi,ymd[0])!=ymd[0])					//	Year
				_errMsg=Symbol.Err_Date_YYrange.getText()+ymd[0];
			else if (S.range(1,12,ymd[1])!=ymd[1])					//	Month
				_errMsg=Symbol.Err_Date_MMrange.getText()+ymd[1];
			else if (ymd[2]<1 || ymd[2]>MM[ymd[1]-1])				//	Day
				_errMsg=Symbol.Err_Date_DDrange.getText()+MM[ymd[1]-1]+"): "+ymd[2];
			else if (ymd[1]==2)
				{
				if (!isLeapYear(ymd[0]))
					{
					if (ymd[2]>28)
						_errMsg=Symbol.Err_Date_DDrange.getText()+"28):  29";
					}
				}
			}
		}

	if (_errMsg!=null && showMsg)
		S.err(_errMsg);

	return(_errMsg==null);
	}
public static void insert(Doc doc, int off, String text, AttributeSet attr)
		throws BadLocationException
	{
	boolean moveCaret;
	int curLen=doc.getLength();
	int strLen=text.length();
	int totLen=curLen+strLen;						//	New length after insertion
	String curBuf=doc.getText(0,curLen);
	boolean good=true;

	if (strLen>1)
		{
		StringTokenizer st=new StringTokenizer(text,_sepStr);
		if (st.countTokens()==CountTok)
			{
			doc.rm(0,curLen);
			doc.insert(0,text,attr);
			}
		return;
		}

	if (!isDMY())
		{
		for (int i=0; i<strLen && good; i++)
			{
			good=Character.isDigit(text.charAt(i));
			}
		}

	if (good)
		{
		moveCaret=false;
		if (totLen>Len)							//	Over max
			{
			if (off<(Len-1) && curBuf.charAt(off)==_sep)//	Captured so far
				{
				off++;
				moveCaret=true;
				}
			doc.rm(off,1);						//	Delete one char
			}

		doc.insert(off,text,attr);
		curBuf=doc.getText(0,doc.getLength());

		int posB=curBuf.indexOf(_sep);			//	First sep. char
		int posL=curBuf.lastIndexOf(_sep);		//	Last sep.  char

		if (isDMY())
			{
			if (off==1 || off==5)	{doc.parent().setCaretPosition(off+2);}	//	Jump over sb sep
			}
		else if (moveCaret && off+1<curBuf.length())
			{
			doc.parent().setCaretPosition(off+1);							//	Get past sep
			}
		else if (off>0 && off<posL)
			{
			int pos=(off<posB) ? 0 : 1;
			int len=(_ymx[0]==pos) ? 3 : 1;

			if (pos==0 && off==len || pos==1 && off-len>posB)		//	Jump over the next sep
				{doc.parent().setCaretPosition(off+2);}
			}
		}
	}
public static boolean isLeapYear(int year)
	{
	return(((year%4==0) && (year%100!=0 || year%400==0)));
	}
}
