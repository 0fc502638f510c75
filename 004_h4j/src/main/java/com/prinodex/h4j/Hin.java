/*
 * Defines a fixed set of hourly report fields, each numbered in declaration order, groups them
 * into display tables and holds an in-memory grid of per-hour values plus one summary row. init()
 * picks which tables and labels are offered, based on the edition, the active features and the
 * data present. read() copies every hour record from Hour.t into _obj, derives the pacing columns,
 * clamps very negative integers to 0 and calls totals() to fill the last row. read(recNo, h) then
 * fetches one cell, turning offset-typed integers into text. All state is static and shared, so
 * read() must run before read(recNo, h) or totals(), because both index _obj.
 */
package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.H;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.StrList;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is one column of the hourly grid; its _enum is the column index into every _obj
 * row and into _hins.
 */
public class Hin {

	/**
	 * Type codes stored in _type: only Fint cells are clamped in read(), and FoffRel and FoffAbs
	 * cells are turned into text by read(recNo, h).
	 */
	static final int	Fint	= 0;
	static final int	Fchar	= 1;
	static final int	FoffRel	= 1;
	static final int	FoffAbs	= 2;


	/**
	 * Declared before the constants so it is already 0 when the first constructor runs; declared
	 * after them, its initializer would reset it to 0 after the constants were built. It ends as
	 * the field count and so as the width of each _obj row.
	 */
	private static int	_enum0	= 0;
	final int			_enum;
	final int			_type;
	final String		_desc;
	final boolean		_total;

	/**
	 * Must be declared before the constants, or it would still be null when their constructors
	 * call add(). read() turns it into _hins and then nulls it.
	 */
	static List<Hin>	_h00	= new ArrayList<Hin>( 50 );
	/**
	 * Each constant takes the next _enum, so the order of these declarations fixes the column
	 * numbers used throughout _obj.
	 */
	static final Hin	AtrialPace	= new Hin( "AtrialPace", Fint, true );
	static final Hin	BeatsTot	= new Hin( "BeatsTot", Fint, true );
	static final Hin	BigRun1024	= new Hin( "BigRun1024", Fint, true );
	static final Hin	BigRun25	= new Hin( "BigRun25", Fint, true );
	static final Hin	BigRun3		= new Hin( "BigRun3", Fint, true );
	static final Hin	BigRun49	= new Hin( "BigRun49", Fint, true );
	static final Hin	BigRunTot	= new Hin( "BigRunTot", Fint, true );
	static final Hin	BradyBeats	= new Hin( "BradyBeats", Fint, true );
	static final Hin	CaptureFailPace	= new Hin( "CaptureFailPace", Fint, true );
	static final Hin	Comment		= new Hin( "Comment", Fchar, false );
	static final Hin	EarlyVpb	= new Hin( "EarlyVpb", Fint, true );
	static final Hin	HrAvg		= new Hin( "HrAvg", Fint, true );
	static final Hin	HrMax		= new Hin( "HrMax", Fint, true );
	static final Hin	HrMin		= new Hin( "HrMin", Fint, true );
	static final Hin	InhibitPace	= new Hin( "InhibitPace", Fint, true );
	static final Hin	Multiform	= new Hin( "Multiform", Fint, true );
	static final Hin	PaceBeats	= new Hin( "PaceBeats", Fint, true );
	static final Hin	Pauses		= new Hin( "Pauses", Fint, true );
	static final Hin	Ront		= new Hin( "Ront", Fint, true );
	static final Hin	RrVar50ms	= new Hin( "RrVar50ms", Fint, true );
	static final Hin	RrVarCount	= new Hin( "RrVarCount", Fint, true );
	static final Hin	SenseFailPace	= new Hin( "SenseFailPace", Fint, true );
	static final Hin	Srun10g		= new Hin( "Srun10g", Fint, true );
	static final Hin	Srun10gBeats	= new Hin( "Srun10gBeats", Fint, true );
	static final Hin	Srun10l		= new Hin( "Srun10l", Fint, true );
	static final Hin	Srun10lBeats	= new Hin( "Srun10lBeats", Fint, true );
	static final Hin	Srun3g		= new Hin( "Srun3g", Fint, true );
	static final Hin	Srun3l		= new Hin( "Srun3l", Fint, true );
	static final Hin	Srun4g		= new Hin( "Srun4g", Fint, true );
	static final Hin	Srun4l		= new Hin( "Srun4l", Fint, true );
	static final Hin	Srun5g		= new Hin( "Srun5g", Fint, true );
	static final Hin	Srun5l		= new Hin( "Srun5l", Fint, true );
	static final Hin	Srun69g		= new Hin( "Srun69g", Fint, true );
	static final Hin	Srun69gBeats	= new Hin( "Srun69gBeats", Fint, true );
	static final Hin	Srun69l		= new Hin( "Srun69l", Fint, true );
	static final Hin	Srun69lBeats	= new Hin( "Srun69lBeats", Fint, true );
	static final Hin	SumDiffSq	= new Hin( "SumDiffSq", Fint, true );
	static final Hin	SumRr		= new Hin( "SumRr", Fint, true );
	static final Hin	SumRrSqHi	= new Hin( "SumRrSqHi", Fint, true );
	static final Hin	SumRrSqLo	= new Hin( "SumRrSqLo", Fint, true );
	static final Hin	SvpbAberrant= new Hin( "SvpbAberrant", Fint, true );
	static final Hin	SvpbOne		= new Hin( "SvpbOne", Fint, true );
	static final Hin	SvpbPr		= new Hin( "SvpbPr", Fint, true );
	static final Hin	SvpbTot		= new Hin( "SvpbTot", Fint, true );
	static final Hin	SvtBeats	= new Hin( "SvtBeats", Fint, true );
	static final Hin	SvtRuns		= new Hin( "SvtRuns", Fint, true );
	static final Hin	TachyBeats	= new Hin( "TachyBeats", Fint, true );
	static final Hin	TimeAnal	= new Hin( "TimeAnal", FoffAbs, true );
	static final Hin	TimeBeg		= new Hin( "TimeBeg", FoffRel, true );
	static final Hin	TimeBrady	= new Hin( "TimeBrady", FoffAbs, true );
	static final Hin	TimeTachy	= new Hin( "TimeTachy", FoffAbs, true );
	static final Hin	VentPace	= new Hin( "VentPace", Fint, true );
	static final Hin	VpbOne		= new Hin( "VpbOne", Fint, true );
	static final Hin	VpbPr		= new Hin( "VpbPr", Fint, true );
	static final Hin	VpbTot		= new Hin( "VpbTot", Fint, true );
	static final Hin	Vrun10g		= new Hin( "Vrun10g", Fint, true );
	static final Hin	Vrun10gBeats= new Hin( "Vrun10gBeats", Fint, true );
	static final Hin	Vrun10l		= new Hin( "Vrun10l", Fint, true );
	static final Hin	Vrun10lBeats= new Hin( "Vrun10lBeats", Fint, true );
	static final Hin	Vrun3g		= new Hin( "Vrun3g", Fint, true );
	static final Hin	Vrun3l		= new Hin( "Vrun3l", Fint, true );
	static final Hin	Vrun4g		= new Hin( "Vrun4g", Fint, true );
	static final Hin	Vrun4l		= new Hin( "Vrun4l", Fint, true );
	static final Hin	Vrun5g		= new Hin( "Vrun5g", Fint, true );
	static final Hin	Vrun5l		= new Hin( "Vrun5l", Fint, true );
	static final Hin	Vrun69g		= new Hin( "Vrun69g", Fint, true );
	static final Hin	Vrun69gBeats= new Hin( "Vrun69gBeats", Fint, true );
	static final Hin	Vrun69l		= new Hin( "Vrun69l", Fint, true );
	static final Hin	Vrun69lBeats= new Hin( "Vrun69lBeats", Fint, true );
	static final Hin	VtBeats		= new Hin( "VtBeats", Fint, true );
	static final Hin	VtRuns		= new Hin( "VtRuns", Fint, true );
	// Calculated in read()
	static final Hin	PacePct		= new Hin( "PacePct", Fint, true ); 
	/**
	 * Like PacePct, never copied straight from the hour record; read() derives it from the raw
	 * pacing counts.
	 */
	static final Hin	PaceAV		= new Hin( "PaceAV", Fint, true );

	/**
	 * Neither dummy is ever filled by read(), so its regular cells stay null and read(recNo, h)
	 * returns null for them. Their summary cell is "" because _total is false. The two share the
	 * same text but have separate _enum columns.
	 */
	static final Hin 	OxiDummy	= new Hin( "0", Fchar, false );
	static final Hin 	MedDummy	= new Hin( "0", Fchar, false );

	static final Hin[] TableGen = {
		HrMin, HrAvg, HrMax, BeatsTot, TimeAnal, SvpbTot, VpbTot, Pauses, Comment
	};

	/**
	 * Used by init() instead of TableGen in basic mode; it leaves out Pauses and Comment.
	 */
	static final Hin[] TableGenOxiM2 = {HrMin, HrAvg, HrMax, BeatsTot, TimeAnal, SvpbTot, VpbTot};


	static final Hin[] TableSup = { 
		BeatsTot, TimeAnal, SvpbTot, SvpbOne, SvpbPr, SvtRuns, SvtBeats, SvpbAberrant
	};

	static final Hin[] TableVen0 = {
		BeatsTot, TimeAnal, VpbTot, VpbOne, VpbPr, VtRuns, VtBeats, Ront
	};

	static final Hin[] TableVen1 = {
		BeatsTot, TimeAnal, VpbTot, EarlyVpb, VpbOne, VpbPr, VtRuns, VtBeats, Ront
	};

	/**
	 * Chosen once, when the class is initialised, so a later change of the variation does not
	 * switch between the nine-column and eight-column layout.
	 */
	static final Hin[] TableVen = ( Variation.BASIC.isSelected() ?
									TableVen0 :
									TableVen1 );

	static final Hin[] TablePace = {
		BeatsTot, TimeAnal, PaceBeats, AtrialPace, VentPace, PaceAV, SenseFailPace,
		CaptureFailPace, InhibitPace, PacePct
	};

	static final Hin[] TableSrun = {
		Srun3l, Srun4l, Srun5l, Srun69l, Srun10l,
		Srun3g, Srun4g, Srun5g, Srun69g, Srun10g
	};

	static final Hin[] TableVrun = {
		Vrun3l, Vrun4l, Vrun5l, Vrun69l, Vrun10l,
		Vrun3g, Vrun4g, Vrun5g, Vrun69g, Vrun10g
	};

	static final Hin[] TableBra = { 
		BeatsTot, TimeAnal, BradyBeats, TimeBrady, TachyBeats, TimeTachy,
	};

	static final Hin[] TableBig = { 
		BeatsTot, TimeAnal, 
		BigRunTot, BigRun3, BigRun49, BigRun1024, BigRun25
	};

	/**
	 * Empty, yet init() still lists it, with the empty marker appended to its label when STevent
	 * holds no records.
	 */
	static final Hin[] TableSt = {};

	/**
	 * The four oxi tables hold only OxiDummy, so they supply no values from this grid.
	 */
	static final Hin[] TableOxiSatHr = {	
		Hin.OxiDummy
	};

	static final Hin[] TableOxiSat = {	
		Hin.OxiDummy
		};

	static final Hin[] TableOxiHr = {	
		Hin.OxiDummy
		};

	static final Hin[] TableOxiDesat = {	
		Hin.OxiDummy
	};
	
	static final Hin[] TableMed0 = {	
			Hin.MedDummy
		};
	static final Hin[] TableMed1 = {	
		Hin.MedDummy
	};
	static final Hin[] TableMed2 = {	
		Hin.MedDummy
	};
	static final Hin[] TableMed3 = {	
		Hin.MedDummy
	};
	static final Hin[] TableMed4 = {	
		Hin.MedDummy
	};

	static final Hin[] TableMed5 = {	
		Hin.MedDummy
	};
	static final Hin[] TableMed6 = {	
		Hin.MedDummy
	};
	static final Hin[] TableMed7 = {	
		Hin.MedDummy
	};
	static final Hin[] TableMed8 = {	
		Hin.MedDummy
	};
	static final Hin[] TableMed9 = {	
		Hin.MedDummy
	};
	
	/**
	 * Indexed by the same i as Ann.t.table(i) in init(); its length of ten bounds that loop.
	 */
	static final Hin[][] TableMed = {
		TableMed0, 
		TableMed1, 
		TableMed2, 
		TableMed3, 
		TableMed4,
		TableMed5,
		TableMed6,
		TableMed7,
		TableMed8,
		TableMed9
	};

	/**
	 * _list and _tables run in parallel, so entry i of _list is the label for the columns in
	 * _tables[i].
	 */
	static String[]	_list;
	static Hin[][]	_tables;
	/**
	 * Built once by read() from _h00, in _enum order, so _hins[e]._enum == e.
	 */
	static Hin[]	_hins;

	// in memory hourly values, indexed [record][_enum];
	// the extra last record holds the summary values
	static Object[][]	_obj;


	/**
	 * Runs only from the static initializers above, and must finish before read() nulls _h00; a
	 * Hin built afterwards would fail at _h00.add().
	 */
	private Hin( final String desc, final int type, final boolean total ) {
		_enum = _enum0++;
		_type = type;
		_desc = desc;
		_total = total;
		_h00.add( this );
	}



	/**
	 * Rebuilds _list and _tables from scratch on each call, adding one label and one table per
	 * offered view. The empty argument is appended only to the St label.
	 */
	static void init( final String empty ) {
		final List<Hin[]> tables = new ArrayList<Hin[]>();
		final StrList list = new StrList();

		final String pref = "Hour.List.";
		list.add( Symbol.ensureSymbol( pref + "Gen" ).getText() );
		// The general table always comes first; basic mode uses the shorter variant and skips
		// every enhanced and pro table below.
		tables.add( Opt.optInstance.isBasic() ? TableGenOxiM2 : TableGen );
		
		if ( !Opt.optInstance.isBasic() ){
			// st stays "" when ST events exist, so only an empty ST view gets the marker in its
			// label.
			String st = STevent.t.recordCount() > 0 ? "" : empty;
			if ( Feature.TABLES_FOR_ENHANCED.isActive() ){	
				list.add( Symbol.ensureSymbol( pref + "Sup" ).getText() );
				tables.add( TableSup );
				list.add( Symbol.ensureSymbol( pref + "Ven" ).getText() );
				tables.add( TableVen );
				list.add( Symbol.ensureSymbol( pref + "St" ).getText() + st );
				tables.add( TableSt );
				list.add( Symbol.ensureSymbol( pref + "Pace" ).getText() );
				tables.add( TablePace );
			}
			if ( Feature.TABLES_FOR_PRO.isActive() ){
				list.add( Symbol.ensureSymbol( pref + "Srun" ).getText() );
				tables.add( TableSrun );
				list.add( Symbol.ensureSymbol( pref + "Vrun" ).getText() );
				tables.add( TableVrun );
				list.add( Symbol.ensureSymbol( pref + "Big" ).getText() );
				tables.add( TableBig );
				list.add( Symbol.ensureSymbol( pref + "Bra" ).getText() );
				tables.add( TableBra );
			}
		}
		
		if ( Oxi.instance.hasData() ) {
			list.add( Symbol.ensureSymbol( pref + "Oxi0" ).getText() );
			tables.add( TableOxiSatHr );
			list.add( Symbol.ensureSymbol( pref + "Oxi1" ).getText() );
			tables.add( TableOxiSat );
			list.add( Symbol.ensureSymbol( pref + "Oxi2" ).getText() );
			tables.add( TableOxiHr );
			list.add( Symbol.ensureSymbol( pref + "Oxi3" ).getText() );
			tables.add( TableOxiDesat );
		}
		if ( Ann.data() ) {
			for (int i=0; i < TableMed.length; i++ ) {
				// A med table is offered only for indices whose annotation table exists as a file,
				// and its label key carries that index; for example, only 0 and 3 present gives
				// Med.0 and Med.3.
				if ( S.isFile( Ann.t.table(i) ) ) {
					list.add( Symbol.ensureSymbol( pref + "Med." + i ).getText() );
					tables.add( TableMed[i] );
				}
			}
		}
		_list = list.toArrayS();

		// Every list.add above is paired with one tables.add, so both hold the same count and
		// index i lines up.
		_tables = new Hin[_list.length][];

		for ( int i = 0; i < _list.length; i++ )
			_tables[i] = tables.get( i );
	}



	/**
	 * Returns the cell of record recNo for field h; recNo equal to the hour count gives the
	 * summary row. Cells that are not Integer (Strings such as "***", "" or the comment text, and
	 * null) come back unchanged, before the type switch is reached.
	 */
	static Object read( final int recNo, final Hin h ) {
		Object result = _obj[recNo][h._enum];
		if ( !( result instanceof Integer ) )
			return result;

		int val = (Integer) result;

		switch ( h._type ) {
		case FoffRel:
			// Offset types become text here, so callers receive a String for those columns and an
			// Integer for plain counts.
			result = Off.toStrRel( val, 14 );
			break;
		case FoffAbs:
			result = Off.toStr( val, 7 );
			break;
		default:
			break;
		}

		return result;
	}



	/**
	 * Reloads the whole grid from Hour.t and then recomputes the summary row through totals().
	 * With zero records the grid holds only the summary row.
	 */
	static void read() {
		final int recCnt = Hour.t.recordCount();
		Hour.R r = Hour.t.r();

		// Only the first call converts the list; later calls reuse _hins, since _h00 is null by
		// then.
		if ( _hins == null ) {
			_hins = _h00.toArray( new Hin[_h00.size()] );
			_h00 = null;
		}

		// One extra row past the records holds the summary values that totals() writes.
		_obj = new Object[recCnt + 1][_enum0];

		for ( int i = 0; i < recCnt; i++ ) {
			// The fields of r are read after each get(i), which relies on that call loading record
			// i into the same object r that was fetched before the loop.
			Hour.t.get( i );

			_obj[i][TimeBeg._enum] = new Integer( r._timeBeg );
			_obj[i][HrMin._enum] = new Integer( r._hrMin );
			_obj[i][HrAvg._enum] = new Integer( r._hrAvg );
			_obj[i][HrMax._enum] = new Integer( r._hrMax );
			_obj[i][BeatsTot._enum] = new Integer( r._beatsTot );
			_obj[i][VpbTot._enum] = new Integer( r._vpbTot );
			_obj[i][VpbOne._enum] = new Integer( r._vpbOne );
			_obj[i][VpbPr._enum] = new Integer( r._vpbPr );
			_obj[i][VtRuns._enum] = new Integer( r._vtRuns );
			_obj[i][VtBeats._enum] = new Integer( r._vtBeats );
			_obj[i][Ront._enum] = new Integer( r._ront );
			_obj[i][Multiform._enum] = new Integer( r._multiform );
			_obj[i][TimeBrady._enum] = new Integer( r._timeBrady );
			_obj[i][BradyBeats._enum] = new Integer( r._bradyBeats );
			_obj[i][EarlyVpb._enum] = new Integer( r._earlyVpb );
			_obj[i][Pauses._enum] = new Integer( r._pauses );
			_obj[i][TimeAnal._enum] = new Integer( r._timeAnal );
			_obj[i][Vrun3l._enum] = new Integer( r._vrun3l );
			_obj[i][Vrun3g._enum] = new Integer( r._vrun3g );
			_obj[i][Vrun4l._enum] = new Integer( r._vrun4l );
			_obj[i][Vrun4g._enum] = new Integer( r._vrun4g );
			_obj[i][Vrun5l._enum] = new Integer( r._vrun5l );
			_obj[i][Vrun5g._enum] = new Integer( r._vrun5g );
			_obj[i][Vrun69l._enum] = new Integer( r._vrun69l );
			_obj[i][Vrun69lBeats._enum] = new Integer( r._vrun69lBeats );
			_obj[i][Vrun69g._enum] = new Integer( r._vrun69g );
			_obj[i][Vrun69gBeats._enum] = new Integer( r._vrun69gBeats );
			_obj[i][Vrun10l._enum] = new Integer( r._vrun10l );
			_obj[i][Vrun10lBeats._enum] = new Integer( r._vrun10lBeats );
			_obj[i][Vrun10g._enum] = new Integer( r._vrun10g );
			_obj[i][Vrun10gBeats._enum] = new Integer( r._vrun10gBeats );
			_obj[i][SvpbTot._enum] = new Integer( r._svpbTot );
			_obj[i][SvpbOne._enum] = new Integer( r._svpbOne );
			_obj[i][SvpbPr._enum] = new Integer( r._svpbPr );
			_obj[i][SvtRuns._enum] = new Integer( r._svtRuns );
			_obj[i][SvtBeats._enum] = new Integer( r._svtBeats );
			_obj[i][Srun3l._enum] = new Integer( r._srun3l );
			_obj[i][Srun3g._enum] = new Integer( r._srun3g );
			_obj[i][Srun4l._enum] = new Integer( r._srun4l );
			_obj[i][Srun4g._enum] = new Integer( r._srun4g );
			_obj[i][Srun5l._enum] = new Integer( r._srun5l );
			_obj[i][Srun5g._enum] = new Integer( r._srun5g );
			_obj[i][Srun69l._enum] = new Integer( r._srun69l );
			_obj[i][Srun69lBeats._enum] = new Integer( r._srun69lBeats );
			_obj[i][Srun69g._enum] = new Integer( r._srun69g );
			_obj[i][Srun69gBeats._enum] = new Integer( r._srun69gBeats );
			_obj[i][Srun10l._enum] = new Integer( r._srun10l );
			_obj[i][Srun10lBeats._enum] = new Integer( r._srun10lBeats );
			_obj[i][Srun10g._enum] = new Integer( r._srun10g );
			_obj[i][Srun10gBeats._enum] = new Integer( r._srun10gBeats );
			_obj[i][RrVarCount._enum] = new Integer( r._rrVarCount );
			_obj[i][RrVar50ms._enum] = new Integer( r._rrVar50ms );
			_obj[i][SumRr._enum] = new Integer( r._sumRr );
			_obj[i][SumRrSqLo._enum] = new Integer( r._sumRrSqLo );
			_obj[i][SumRrSqHi._enum] = new Integer( r._sumRrSqHi );
			_obj[i][SumDiffSq._enum] = new Integer( r._sumDiffSq );
			_obj[i][SvpbAberrant._enum] = new Integer( r._svpbAberrant );
			_obj[i][BigRun3._enum] = new Integer( r._bigRun3 );
			_obj[i][BigRun49._enum] = new Integer( r._bigRun49 );
			_obj[i][BigRun1024._enum] = new Integer( r._bigRun1024 );
			_obj[i][BigRun25._enum] = new Integer( r._bigRun25 );
			_obj[i][BigRunTot._enum] = new Integer( r._bigRunTot );
			_obj[i][TimeTachy._enum] = new Integer( r._timeTachy );
			_obj[i][TachyBeats._enum] = new Integer( r._tachyBeats );
			_obj[i][Comment._enum] = S.c2str( r._comment );
			_obj[i][SenseFailPace._enum] = new Integer( r._senseFailPace );
			_obj[i][CaptureFailPace._enum] = new Integer( r._captureFailPace );
			_obj[i][InhibitPace._enum] = new Integer( r._inhibitPace );
			_obj[i][PaceBeats._enum] = new Integer( r._paceBeats );

			// Derived pacing counts: with _paceBeats 100, _atrialPace 70 and _ventPace 50 this
			// gives AtrialPace 50, VentPace 30 and PaceAV 20. The three always add back up to
			// _paceBeats.
			_obj[i][AtrialPace._enum] = new Integer( r._paceBeats
					- r._ventPace );
			_obj[i][VentPace._enum] = new Integer( r._paceBeats
					- r._atrialPace );
			_obj[i][PaceAV._enum] = new Integer( r._atrialPace + r._ventPace
					- r._paceBeats );
			// Integer percentage, truncated: 37 paced of 400 beats gives 3700 / 400 = 9. A beat
			// count below 1 gives 0 rather than a division by zero.
			_obj[i][PacePct._enum] = new Integer(
					r._beatsTot < 1 ? 0 : ( r._paceBeats * 100 / r._beatsTot ) );
		}

		// int fields: clamp invalid values to 0
		for ( int enumValue = 0; enumValue < _enum0; enumValue++ ) {
			// Only Fint columns are checked, and each of them is filled for every record above; an
			// Fint column left null would fail when unboxed here.
			if ( _hins[enumValue]._type != Fint )
				continue;

			// Values below -100000 are replaced by 0 in the hour rows only, before totals() sums
			// them; offset-typed columns are left as they are.
			for ( int i = 0; i < recCnt; i++ )
				if ( ( ( (Integer) _obj[i][enumValue] ).intValue() ) < -100000 )
					_obj[i][enumValue] = new Integer( 0 );
		}

		totals();
	}



	/** An HR cell: its value, or the artifact marker where an earlier totals() put "***" */
	private static int hr( final Object cell ) {
		return cell instanceof Integer ? ( (Integer) cell ).intValue() : H.ArtData;
	}



	/**
	 * Overwrites the last row of _obj and may replace artifact HR cells in the hour rows with
	 * "***". It can safely run again, because String cells are skipped in sums and mapped through
	 * hr().
	 */
	static void totals() {
		final int last = _obj.length - 1;

		// SUMMARY VALUES IN THE LAST REC !!!

		// normal sums
		for ( int enumValue = 0; enumValue < _enum0; enumValue++ ) {
			// Columns built with total false, such as Comment and the dummies, get "" in the
			// summary row instead of a sum.
			if ( !_hins[enumValue]._total ) {
				_obj[last][enumValue] = "";
				continue;
			}

			int total = 0;

			// HR columns are summed here too, but their summary cells are overwritten below by the
			// min, max and average.
			for ( int i = 0; i < last; i++ )
				if ( _obj[i][enumValue] instanceof Integer )	// not an artifact HR ("***") of an earlier call
					total += ( (Integer) _obj[i][enumValue] ).intValue();

			_obj[last][enumValue] = new Integer( total );
		}

		// special processing
		int min = 999;
		int max = 0;
		int avgCnt = 0;
		int avgTot = 0;

		for ( int i = 0; i < last; i++ ) {
			int min1 = hr( _obj[i][HrMin._enum] );
			int max1 = hr( _obj[i][HrMax._enum] );
			int avg1 = hr( _obj[i][HrAvg._enum] );

			if ( H.isArtHr( min1 ) )
				_obj[i][HrMin._enum] = "***";
			else
				min = Math.min( min, min1 );

			if ( H.isArtHr( max1 ) )
				_obj[i][HrMax._enum] = "***";
			else 
				max = Math.max( max, max1 );

			// The average is unweighted over valid hours: hourly averages 60, 70 and 81 give 211 /
			// 3 = 70.
			if ( H.isArtHr( avg1 ) )
				_obj[i][HrAvg._enum] = "***";
			else {
				avgCnt++;
				avgTot += avg1;
			}
		}

		if ( min == 999 )
			_obj[last][HrMin._enum] = "***";
		else
			_obj[last][HrMin._enum] = new Integer( min );

		if ( max == 0 )
			_obj[last][HrMax._enum] = "***";
		else
			_obj[last][HrMax._enum] = new Integer( max );

		if ( avgCnt == 0 )
			_obj[last][HrAvg._enum] = "***";
		else
			_obj[last][HrAvg._enum] = new Integer( avgTot / avgCnt );

		// Both casts are safe because BeatsTot and PaceBeats are summed columns and so always hold
		// an Integer in the summary row.
		final int beatsTot = ( (Integer) _obj[last][BeatsTot._enum] ).intValue();
		final int pace = ( (Integer) _obj[last][PaceBeats._enum]).intValue();

		// Recomputed from the summed counts rather than by adding the hourly percentages: hours of
		// 10/100 and 90/100 paced give 100 * 100 / 200 = 50, not 100.
		_obj[last][PacePct._enum] = new Integer( beatsTot < 1 ? 0 : ( pace
				* 100 / beatsTot ) );
	}


	
}
