/*
 * Builds a form from a list of field descriptions: each FieldInfo becomes one Swing component and
 * a grid position string, kept at the same index in a ResData array, and the constructor then
 * sizes the window and wires the OK and cancel buttons. Parsing is stateful, because the cursor
 * fields _x, _y, _xe, _ye and _ph and the carried _varPrev and _tip pass from one line to the
 * next. After construction, layoutAndFocus places the components with a Grid layout and installs a
 * focus order that follows the description. Typed lookups find controls by lowercased variable
 * name, and keyRead and keyWrite copy values between controls and "section.field" entries of a
 * Key.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Builds Swing components from a {@link UIDescription}, lays them out on a {@link Grid} layout
 * and reads and writes their values from and to a {@link Key}.
 * <br/>Variable names are case insensitive.
 */
public class Res implements ControlManager {
	/**
	 * Used only by keyWrite, at fine level, for variables that have no dot and no data-control
	 * component.
	 */
	static Logger logger = Logger.getLogger(Res.class.getName());
	
	public final static float TabH=1000.0f;			
	/**
	 * Select value meaning: keep the combo's current selection.
	 */
	public final static String KeepComboE="\0";
	public final static Insets Inset0=new Insets(0,0,0,0);
	/**
	 * Pixel size of the text "M" in a JLabel, measured by setup(); x positions are kept in units
	 * of this width, while y positions are converted to pixels with this height.
	 */
	private static float _widthOfM=0, _heightOfM=0;
	/** Template text field; combos take its font and size */
	public static JTextField _exampleTextField=null;
	/**
	 * When true, editable (comboe) combos copy the font and preferred size of _exampleTextField;
	 * _smComboStatic does the same for every other combo type.
	 */
	public static boolean _smComboEdit =true;
	public static boolean _smComboStatic=true;
	/** The window title */
	private String _title = "";
	/**
	 * Tool tip ready for next line 
	 */
	private String _tip=null;
	/**
	 * Variable used for lines whose variable is "$"
	 */
	private String _varPrev;
	/** Tab generation mode, opposite of main */
	private boolean _tab;

	/** The parsed fields */
	private ResData[] _resDataList;
	/**
	 * Running maxima of the laid-out extents: _wTot in M-width units and _hTot in pixels, because
	 * xy multiplies absolute y values by _heightOfM and steps rows by _ph.
	 */
	private float _wTot=0, _hTot=0;
	/** Starting x */
	private float _x=0;
	/** Starting y */
	private float _y=0;
	/** Ending x */
	private float _xe=0;
	/** Ending y */
	private float _ye=0;
	/**
	 * Height of the previous control
	 */
	private float _ph=0;
	/** Preferred (actual) window width */
	private int _winW;
	/** Preferred (actual) window height */
	private int _winH;
	/** Index of the control last found by findControl, or -1 */
	private int _oInd;
	/** The button named "ok", if any */
	private JButton _ok;
	/** The button named "can", if any */
	private JButton _can;
	/** Parent container */
	private Container _par;
	/** Radio button button groups */
	private List<ButtonGroup> _group=new ArrayList<ButtonGroup>();
	/** Radio button radio group names */
	private List<String> _groupName=new ArrayList<String>();
	/**
	 * findAnyControl tries these types in this order; only the last one, newcombo, is looked up
	 * with the caller's isFatal flag.
	 */
	public static FieldInfo.FieldType[] COMBO_TYPES = new FieldInfo.FieldType[]{
			FieldInfo.FieldType.combo, FieldInfo.FieldType.combot, FieldInfo.FieldType.comboe, FieldInfo.FieldType.newcombo
	}; 
	static { setup(); }

	/**
	 * Centers with the pre-calculated width and height.
	 */
	@Override
	public void center() {S.centerWinFrame((Window)_par, _winW, _winH); }
	/** Finds a button by variable name; fatal if missing */
	@Override
	public JButton findButtonControl(String name) { return (JButton)findControl(name, FieldInfo.FieldType.button, true); }
	@Override
	public JButton findButtonControl(String name, boolean isFatal) { return (JButton)findControl(name, FieldInfo.FieldType.button, isFatal); }
	@Override
	public JCheckBox findCheckBoxControl(String name) { return (JCheckBox)findControl(name, FieldInfo.FieldType.check, true); }
	@Override
	public JCheckBox findCheckBoxControl(String name, boolean isFatal) { return (JCheckBox)findControl(name, FieldInfo.FieldType.check, isFatal); }
	/**
	 * Passes a null list and null selection, so the combo is only looked up across all combo types
	 * and left unchanged.
	 */
	@Override
	public JComboBox findComboBoxControl(String name) { return combo(name, null, null, true); }
	@Override
	public JComboBox findComboBoxControl(String name, boolean isFatal) { return combo(name, null, null, isFatal); }
	@Override
	public JLabel findLabelControl(String name) { return (JLabel)findControl(name, FieldInfo.FieldType.label, true); }
	/**
	 * Gets the JLabel for the component, generally but not necessarily
	 * the object in the variable, else null. 
	*/
	@Override
	public JLabel labelO(String name) { return labelO(name, true); }
	@Override
	public JScrollPane findScrollPaneControl(String name) { return (JScrollPane)findControl(name, FieldInfo.FieldType.scroll, true); }
	public JTabbedPane findTabbedPaneControl(String name) { return (JTabbedPane)findControl(name, FieldInfo.FieldType.tabbed, true); }
	@Override
	public JTextField findTextControl(String name) { return (JTextField)findControl(name, FieldInfo.FieldType.text, true); }
	@Override
	public JTextArea findTextAreaControl(String name) { return (JTextArea)findControl(name, FieldInfo.FieldType.texta, true); }
	@Override
	public JProgressBar prog(String name) {return (JProgressBar)findControl(name, FieldInfo.FieldType.prog, true); }

	/**
	 * Runs from the static initializer, so the metrics exist before any constructor uses them;
	 * calling it again replaces the metrics and template field for later forms.
	 */
	public static void setup() {
		Dimension d=new JLabel("M").getPreferredSize();
		_widthOfM=(float)d.width;
		_heightOfM=(float)d.height;
		_exampleTextField=new JTextField("M");
	}

	/**
	 * Construct.
	 *
	 * @param par
	 *            Container where the fields are to be placed.
	 * @param uid
	 *            Description of the fields
	 * @see UIDescription
	 */
	public Res(Container par, UIDescription uid) { this(par, uid, false); }

	/**
	 * Construct.
	 *
	 * @param par
	 *            Container where the fields are to be placed.
	 * @param uid
	 *            Description of the fields
	 * @param tab
	 *            True if a tab
	 * @see UIDescription
	 */
	public Res(Container par, UIDescription uid, boolean tab) {
		// _par must be set before parsing, because getComponentFromType casts it to ActionListener
		// or FocusListener for the controls it creates.
		_par=par;
		_tab=tab;
		if(uid.hasTitle()) _title=S.ifAnd(uid.getTitle());
		List<FieldInfo> fields = uid.getFields();
		// Parsing must come first: mnemonics needs every component, and the window size below
		// needs the final _wTot and _hTot.
		parseResData(fields);
		mnemonics();
		// Width is the widest extent times the M width, capped at S.w()-4; for example, _wTot 40
		// with an M width of 10 gives 400. Height adds two M heights to _hTot and is capped at
		// S.h() minus 2.5 M heights.
		_winW=Math.min((int)(_wTot*_widthOfM), S.w()-4);
		_winH=Math.min( (int)( _hTot+2*_heightOfM ), S.h()-(int)(_heightOfM*2.5));
		// Looked up non-fatally, so a description without an "ok" or "can" line leaves these
		// fields null.
		_ok=button("ok", null, false);
		_can=button("can", null, false);
		// Default help texts are applied only when the description did not already give the button
		// a tooltip.
		if(_can!=null && S.isBlank(_can.getToolTipText())) _can.setToolTipText(ButtonPanelUtility.TextCan.getHelpText());
		if( _ok != null ) {
			if( S.isBlank(_ok.getToolTipText()) ) _ok.setToolTipText( ButtonPanelUtility.TextOk.getHelpText() );
			// Making OK the root pane's default button lets Enter press it; containers that are
			// neither a JDialog nor a JFrame get no default button.
			if( par instanceof JDialog ) ((JDialog)_par).getRootPane().setDefaultButton(_ok);
			else if( par instanceof JFrame ) ((JFrame)_par).getRootPane().setDefaultButton(_ok);
		}

		if (!S.isBlank(_title)) {
			if( _par instanceof JDialog )
				((JDialog)_par).setTitle(_title);
			else if( _par instanceof JFrame )
				((JFrame)_par).setTitle(_title);
		}
	}

	/**
	 * Fills one ResData per FieldInfo, in order. The order matters, because relative coordinates
	 * and "$" variables depend on what the earlier lines left in the cursor fields and _varPrev.
	 */
	private void parseResData(List<FieldInfo> fields) {
		_resDataList = new ResData[fields.size()];
		for(int i=0; i<_resDataList.length; i++) {
			FieldInfo field = fields.get(i);
			FieldInfo.FieldType fieldType = field.getType();
			String var;
			// A "$" variable takes the text after a leading '$' in the line's text; otherwise it
			// reuses _varPrev, which an earlier "$" text line set in getComponentFromType.
			if( (var=field.Var).equals("$") ) {
				if( field.Txt.length()>0 && field.Txt.charAt(0)=='$' )
					var = field.Txt.substring(1);
				else var = _varPrev;
			} 
			// Lowercasing with Locale.US makes later lookups case-insensitive without depending on
			// the default locale's case rules.
			var = var.toLowerCase(Locale.US);
			// The component is created before xy runs, so _ph already holds this component's row
			// height when its position is computed.
			JComponent comp = getComponentFromType(fieldType, field.Txt, field.Option, var);
			_resDataList[i] = new ResData(var, fieldType, comp, false);
			// A rest line has no component of its own (the switch has no case for it, so null is
			// stored). It only moves the cursor back to an earlier line's rectangle, so the
			// following relative lines are placed from there.
			if (fieldType==FieldInfo.FieldType.rest)
				restore(i);
			else
				_resDataList[i].setXy(xy(comp, field.X, field.Y, field.Xw, field.Yw));
		}
	}
	
	/**
	 * Add a radio button. A variable not starting with an underscore starts a
	 * new group; one starting with an underscore joins the current group.
	 */
	public void groupAdd(AbstractButton rb, String o) {
		// A variable without a leading underscore opens a new group named after it, and an
		// underscored one joins the most recent group; for example, "size", "_size", "_size" form
		// one group of three.
		if (o.charAt(0)!='_') {
			_group.add(new ButtonGroup());
			_groupName.add(o);
		}
		int cg=_group.size()-1;
		ButtonGroup group=_group.get(cg);
		group.add(rb);
	}

	/** Once all fields are created, connect each label having a mnemonic with the next non-label field. */
	public void mnemonics() {
		for(int i=0; i<_resDataList.length; i++) {
			FieldInfo.FieldType rowType = _resDataList[i].getType();
			// Border and label lines both hold JLabels, so the cast below holds; labels with no
			// displayed mnemonic are skipped.
			if( rowType==FieldInfo.FieldType.border || rowType==FieldInfo.FieldType.label) {
				JLabel rowLabel = (JLabel)_resDataList[i].getCom();
				if(rowLabel.getDisplayedMnemonic()==0) continue;
				// Scans forward, skipping null components and further labels, and binds the
				// mnemonic to the first other control, so pressing the mnemonic moves focus there.
				for(int j=i+1; j<_resDataList.length; j++) {
					JComponent c = _resDataList[j].getCom();
					if(c==null || c instanceof JLabel ) continue;
					rowLabel.setLabelFor(c);
					break;
				}
			}
		}
	}

	/**
	 * Restores the position from an earlier line with the same variable.
	 */
	public void restore(int cnt) {
		// Reads the rest line's variable, then searches the earlier lines from the start; the
		// first line with the same variable wins.
		String var = _resDataList[cnt--].getVar();
		if(S.isBlank(var)) S.fatal("Rest line needs at least 5 elements");
		int i;
		for(i=0; i<cnt; i++) {
			if(!var.equals(_resDataList[i].getVar())) continue;
			// The earlier position string has the form " x,y,width,height"; for "
			// 2.0,30.0,10.0,20.0" the cursor becomes _x 2, _y 30, _xe 12, _ye 50.
			StringTokenizer st=new StringTokenizer(_resDataList[i].getXy(), ",");
			String x=st.nextToken().trim();
			String y=st.nextToken().trim();
			String xw=st.nextToken().trim();
			String yw=st.nextToken().trim();
			_x=Float.parseFloat(x);
			_y=Float.parseFloat(y);
			_xe=_x+Float.parseFloat(xw);
			_ye=_y+Float.parseFloat(yw);
			break;
		}
		// The loop ends without its break only when no earlier line matched, and that case is
		// fatal.
		if(i>=cnt) S.fatal("Could not find: "+var);
	}

	/**
	 * Computes the grid position string from the x, y, width and height fields.
	 */
	private String xy(JComponent comp, String x, String y, String xw, String yh) {
		// A height of "p" means one row of _ph. For a text area, the height and width values also
		// set its row and column counts.
		boolean prefH=yh.equals("p");
		if(comp instanceof JTextArea) {
			JTextArea ta=(JTextArea)comp;
			ta.setRows((int)Float.parseFloat(yh));
			ta.setColumns((int)Float.parseFloat(xw));
		}
		// A "+n" or "-n" x is measured from the previous end _xe; for example, "+1" after _xe 10
		// gives _x 11. "+0" or "-0" keeps the current _x. A plain number is an absolute x in M
		// widths.
		if(x.charAt(0)=='-' || x.charAt(0)=='+') {
			float val=Float.parseFloat(x.substring(1));
			if(val!=0.) _x=_xe+val*(x.charAt(0)=='-'?-1:1);
		} else _x=Float.parseFloat(x);
		// "eN" puts _y at -9000 minus N rows, far below zero, so this line never raises _hTot.
		if (y.charAt(0)=='e') {
			float val=Float.parseFloat(y.substring(1));
			_y=-9000-val*_ph;
		} else if (y.charAt(0)=='-' || y.charAt(0)=='+') {
			float val=Float.parseFloat(y.substring(1));
			// "+N" starts N-1 rows below the previous bottom plus 4 pixels: with _ye 40 and _ph
			// 20, "+1" gives 44 and "+2" gives 64. "-N" moves up N rows from the current _y, and
			// "+0" or "-0" stays on the same row.
			if(val!=0.)
				if (y.charAt(0)=='+')
					_y=_ye+(val-1)*_ph+4;
				else
					_y-=val*_ph;
		} else _y=Float.parseFloat(y)*_heightOfM;
		// A width of "e" sets the end to 9999; values above 7000 are left out of the totals below,
		// so only the start counts toward _wTot.
		if(xw.equals("e"))
			_xe=9999;
		else {
			float val=Float.parseFloat(xw);
			_xe=_x+val;
		}
		if(prefH) _ye=_y+_ph;
		else _ye=_y+_ph*Float.parseFloat(yh);
		if(_xe>7000) _wTot=Math.max(_wTot, _x);
		else _wTot=Math.max(_wTot, Math.max(_x, _xe));
		if(_ye>7000) _hTot=Math.max(_hTot, _y);
		else _hTot=Math.max(_hTot, Math.max(_y, _ye));
		// The leading space and the "p" height for one-row lines are part of the constraint string
		// that Grid receives. For example, _x 11 with width 20 on one row yields "
		// 11.0,44.0,20.0,p".
		if(prefH || yh.equals("1"))
			return " "+_x+","+_y+","+(_xe-_x)+","+"p";
		else
			return " "+_x+","+_y+","+(_xe-_x)+","+(_ye-_y);
	}

	public JComponent getComponentFromType(FieldInfo.FieldType type, String text, String option, String var) {
		JComponent result=null;
		String tip=null;
		boolean andFound=false;
		boolean optBlank=S.isBlank(option);
		String expansion=text;	// a copy, so we can change the $'ed one
		// Text is mapped in one of two ways. "$key" looks up a Symbol, takes its help text as the
		// tooltip, shows S.iAnd(key) and records Sect.f2And(key) in _varPrev for later "$"
		// variables. Any other non-blank text passes through Sect.f2And, and the mnemonic comes
		// from Sect._andFound and Sect._and afterwards.
		if( text.length()==0 && _tip!=null ) {
			// empty text takes the tip left by the previous label
			tip=_tip;
		} else if( !S.isBlank(text) ) {
			if( text.charAt(0)=='$' ) {
				String key=expansion.substring(1);
				Symbol symbol = Symbol.ensureSymbol(key);
				_varPrev=Sect.f2And(key);
				tip=symbol.getHelpText();
				expansion=S.iAnd(key);
				tip=symbol.getHelpText();
			} else {
				expansion=Sect.f2And(text);
			}
			andFound=Sect._andFound;
		}
		// Resets the row height to one M height. Lines that return early (border, listv,
		// listeditor, scroll, tabbed) keep it, and so does the list type; all others take their
		// preferred height after the switch.
		_ph = _heightOfM;
		switch(type) {
			case border: {
				JLabel label=new JLabel(expansion, SwingConstants.LEFT);
				label.setBorder(BorderFactory.createLoweredBevelBorder());
				label.setVerticalAlignment(SwingConstants.TOP);
				if(andFound) label.setDisplayedMnemonic(Sect._and);
				return label;
			} case label: {
				// Labels are right-justified unless the option is left, right or center in any
				// case; any other option keeps right.
				int just=SwingConstants.RIGHT;
				if(!optBlank) {
					if(option.equalsIgnoreCase("left"))
						just=SwingConstants.LEFT;
					else if(option.equalsIgnoreCase("right"))
						just=SwingConstants.RIGHT;
					else if(option.equalsIgnoreCase("center"))
						just=SwingConstants.CENTER;
				}
				result=new JLabel(S.isBlank(expansion)?" ":expansion, just);
				if(andFound) ((JLabel)result).setDisplayedMnemonic(Sect._and);
				// Stores the label's tip in _tip. The step after the switch clears _tip again
				// whenever the tip is non-null, and that step also sets the tooltip on this label.
				_tip=tip;
				break; } case button: case color: {
				boolean left=false;
				if(!optBlank && option.equalsIgnoreCase("left"))
					left=true;
				final boolean left2=left;
				// Removes the button's horizontal insets; with the "left" option it keeps a
				// 5-pixel left inset and left-aligns the text.
				JButton jc = new JButton(expansion) {
					@Override public Insets getInsets() {
						Insets i=super.getInsets();
						i.left=0;
						i.right=0;
						if(left2) { i.left=5; setHorizontalAlignment(SwingConstants.LEFT); }
						return i;
					} };
				result=jc;
				if(andFound) jc.setMnemonic(Sect._and);
				if( var!=null ) {
					// The action command is the lowercased variable, which is how listeners tell
					// controls apart. Color buttons open the chooser; others report to the parent,
					// which must implement ActionListener or the cast throws ClassCastException.
					jc.setActionCommand(var);
					if (type==FieldInfo.FieldType.color)
						jc.addActionListener(colorAction());
					else
						jc.addActionListener((ActionListener)_par);
				}
				break; } case check: {
				JCheckBox jc=new JCheckBox(expansion);
				result=jc;
				if(andFound) jc.setMnemonic(Sect._and);
				if( var!=null ) {
					jc.setActionCommand(var);
					jc.addActionListener((ActionListener)_par);
				}
				break; } case radio: {
				JRadioButton jc=new JRadioButton(expansion);
				result=jc;
				if(andFound) jc.setMnemonic(Sect._and);
				if( var!=null ) {
					// Grouping happens before the listener is added, using the variable's leading
					// underscore as described in groupAdd.
					groupAdd(jc, var);
					jc.setActionCommand(var);
					jc.addActionListener((ActionListener)_par);
				}
				break; } case newcombo: {
				result=new NMComboBox(var);
				// The exact, case-sensitive option "withValue" gives the combo a second variable
				// named after this one plus "Text".
				if( "withValue".equals( option ) )
					((NMComboBox)result).setValueVariable(var+"Text");
				break; } case combo: case combot: case comboe: {
				JComboBox jc=null;
				boolean ro=false, ta=false;
				int maxLen=99;
				// Leading digits give the maximum length, at least 1, and a following comma is
				// dropped. For example, "20,ta,$Sizes" yields maxLen 20 and the option
				// "ta,$Sizes".
				if(!optBlank) {
					int nx=0;
					while(nx<=option.length()) {
						if(nx!=option.length() && Character.isDigit(option.charAt(nx)))
							nx++;
						else {
							if( nx > 0 ) {
								maxLen=Math.max(1, S.atoi(option.substring(0, nx)));
								if(nx==option.length())
									option="";
								else {
									option=option.substring(nx).trim();
									if( !S.isBlank(option) && option.charAt(0)==',' )
										option=option.substring(1).trim();
								}
								optBlank=S.isBlank(option);
							}
							break;
						}
					}
					String o1=option.toLowerCase();
					// A "ro" prefix disables the combo and "ta" selects JComboTA; substring(3)
					// drops the prefix and one separator, turning "ta,$Sizes" into "$Sizes". A
					// bare "ro" or "ta" means no item list.
					if(o1.startsWith("ro") || o1.startsWith("ta")) {
						if(o1.startsWith("ro")) ro=true;
						else ta=true;
						if(option.length()==2) optBlank=true;
						else option=option.substring(3);
					}
				}
				if(optBlank)
					jc=ta ? (JComboBox)new JComboTA(maxLen) : (JComboBox)new JComboBox<Object>();
				else if(option.charAt(0)=='$') {
					Symbol sym=Symbol.ensureSymbol(option.substring(1));
					tip=sym.getHelpText();
					ArrayList<String> v=sym.getTextList();
					Object[] ar=v.toArray();
					if(ta)
						jc=new JComboTA(ar, maxLen);
					else if( type == FieldInfo.FieldType.combot )
						jc=new NMComboBox(null, var, ar);
					else
						jc=new NMComboBox(var, ar);
					jc.setMaximumRowCount(v.size());
				} else
					S.fatal( "Bad syntax with Combo" );
				// Copying the template field's font and size makes combos match text fields,
				// controlled separately for editable and static combos.
				if( (type==FieldInfo.FieldType.comboe&&_smComboEdit) || (type!=FieldInfo.FieldType.comboe&&_smComboStatic) ) {
					jc.setFont( _exampleTextField.getFont() );
					jc.setPreferredSize( _exampleTextField.getPreferredSize() );
				}
				if( type==FieldInfo.FieldType.comboe ) jc.setEditable(true);
				if(ro) jc.setEnabled(false);
				result=jc;
				if( var != null ) {
					jc.setActionCommand(var);
					jc.addActionListener((ActionListener)_par); }
				break; } case texta: {
				JTextArea jc=new MTextArea(expansion, option);
				result=jc;
				// Text areas, text fields and password fields report focus changes to the parent
				// only when it implements FocusListener.
				if(var!=null && _par instanceof FocusListener ) jc.addFocusListener((FocusListener)_par);
				break; } case richtext: {
					result=new HolterRichTextEditControl();
				break; } case time: {
				result=new MTimeField("", option);
				break; } case text: case pass: {
				JTextField jc;
				if( type==FieldInfo.FieldType.text )
					jc=new MText("", option);
				else
					jc=new JPasswordField("");
				result=jc;
				if( var != null ) {
					jc.setActionCommand(var);
					if( _par instanceof FocusListener ) jc.addFocusListener((FocusListener)_par); }
				break; } case list: {
				JList jc=new JList<Object>();
				result=jc;
				// A plain list keeps the M-height row, because the row-height step skips the list
				// type.
				jc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				break; } case listv: {
				// Lookups for listv return the scroll pane; listV reaches the JList through the
				// viewport's view.
				JList list=new JList<Object>();
				JScrollPane jc=new JScrollPane(list);
				result=jc;
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				if(tip!=null)	// set on the list rather than on the scroll pane
					list.setToolTipText(tip);
				// returns early, row height unchanged
				return result; } case listeditor: {
					ListEditor editor=new ListEditor();
				result=editor;
				if(var!=null) editor.setVariable(var);
				if(expansion!=null) {
					// The title symbol is looked up from the raw text, not from the expanded text.
					Symbol symbol=Symbol.ensureSymbol(text);
					editor.setTitle( symbol );
				}
				return result; } case newlist: {
				NMList list=new NMList(var);
				result=list;
				break; } case scroll: {
				result=new JScrollPane();
				// returns early, row height unchanged
				return result; } case prog: {
				result=new JProgressBar(0, 100);
				break; } case tabbed: {
				result=new JTabbedPane(SwingConstants.TOP);
				// returns early, row height unchanged
				return result; }
		}
		// --- ROW HEIGHT
		if(result!=null) {
			// A tip reaching this point is applied to the component and clears _tip.
			if(tip!=null) {
				_tip=null;
				result.setToolTipText(tip);
			}
			if(type!=FieldInfo.FieldType.list)
				_ph=result.getPreferredSize().height;
		}
		return result;
	}

	ActionListener colorAction() {
		ActionListener result=new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The clicked button is found again by its action command, fatally if missing, and
				// the chooser starts from its current background. Cancelling returns null and
				// leaves the colors unchanged.
				JButton b=color(e.getActionCommand(), null, true);
				Color c=b.getBackground();
				c=JColorChooser.showDialog(_par, Symbol.Title_ColorChooser.getText(), c);
				if(c!=null) {
					b.setBackground(c);
					b.setForeground(rgbInvert(c));
				}
			}};
		return result;
	}

	/**
	 * Lays out the fields on the panel with a Grid layout and sets up the focus.
	 */
	@Override
	public void layoutAndFocus(JPanel panel) {
		layout(panel);
		setFocusComponent(panel);
	}

	private void layout(JPanel panel) {
		// In tab mode the total height is passed to Grid negated.
		float hTot=_tab?-_hTot:_hTot;
		panel.setLayout(new Grid(_wTot, hTot, _winW, _winH));
		// Each row's position string becomes the component's Grid constraint, and index -1
		// appends. Rest lines hold null and are skipped.
		for(int i=0; i<_resDataList.length; i++) {
			JComponent c=_resDataList[i].getCom();
			String s=_resDataList[i].getXy();
			if( c != null )
				panel.add(c, s, -1);
		}
	}

	/**
	 * Installs the focus traversal policy and requests focus on the first component.
	 */
	@Override
	public void setFocusComponent(JPanel panel) {
		MFocus mfocus = new MFocus();
		// The first focusable control in description order is computed through the same policy
		// that the panel then uses.
		Component c = mfocus.getFirstComponent(null);
		panel.setFocusCycleRoot(true);
		panel.setFocusTraversalPolicy(mfocus);
		if( c instanceof JComponent ) {
			final JComponent jc=(JComponent)c;
			// The focus request is queued on the event thread and pauses 100 ms before running
			// there; any exception, including an interrupt, is ignored.
			if( jc.isRequestFocusEnabled() && jc.isEnabled() )
				SwingUtilities.invokeLater(new Runnable() { @Override public void run() {
					try { Thread.sleep(100); jc.requestFocus(); }
					catch(Exception e) { } } });
		}
	}

	/**
	 * Finds the named control on this window, possibly NULL;
	 */
	@Override
	public JComponent findControl(String name, FieldInfo.FieldType type, boolean isFatal) {
		JComponent result=null;
		int ind;
		// Anything from '=' onward is dropped and the rest lowercased, so "Name = 5" looks up
		// "name".
		if( (ind=name.indexOf('=')) > -1 ) name=name.substring(0, ind).trim();
		name=name.toLowerCase(Locale.US);	// must be lowercase to act as keys for further searches.
		_oInd=-1;
		// Returns the first row whose variable matches and whose type equals the requested one,
		// where ZERO matches any type. _oInd records the row so getO can read it immediately
		// after.
		for(int i=0; i<_resDataList.length && result==null; i++) {
			String varName=_resDataList[i].getVar();
			FieldInfo.FieldType rowType = _resDataList[i].getType();
			JComponent c=_resDataList[i].getCom();
			if( name.equals( varName ) && (type==FieldInfo.FieldType.ZERO || type==rowType))
			{
				result=   c;
				_oInd=i;
			}
		}
		// Before the fatal report, every row's variable and type are written to the debug output
		// to show what was available.
		if(result==null&&isFatal) {
			for(int i=0; i<_resDataList.length && result==null; i++) {
				String varName = _resDataList[i].getVar();
				FieldInfo.FieldType rowType = _resDataList[i].getType();
				S.debug( varName+" "+rowType );
			}
			dump();
			S.fatal("Component/type not found: "+name+"/"+type + " " + type );
		}
		return result;
	}

	private void dump() {
		for(int i=0; i<_resDataList.length; i++) {
			FieldInfo.FieldType rowType = _resDataList[i].getType();
			String varName = _resDataList[i].getVar();
			String typeS = rowType.toString();
			S.debug( rowType+" " + typeS+" "+(varName==null?"":varName));			
		}
	}

	/**
	 * Every type except the last is tried non-fatally, and only the final lookup may be fatal. A
	 * miss therefore reports the last type in the array.
	 */
	private JComponent findAnyControl(String name, FieldInfo.FieldType[] type, boolean isFatal) {
		JComponent result=null;
		for(int i=0;i<type.length-1;i++)
			if( (result=findControl( name, type[i], false )) != null )
				return result;
		return findControl(name, type[type.length-1], isFatal);
	}

	@Override
	public ResData getO(String name, boolean isFatal) {
		ResData result=null;
		// Any type matches here. The row comes from _oInd, which the findControl call just set;
		// the result is null when nothing matched.
		if( findControl( name, FieldInfo.FieldType.ZERO, false ) != null )
			result= _resDataList[_oInd];
		return result;
	}

	@Override
	public JComponent o(int i) {
		JComponent result=null;
		// Out-of-range indexes return null instead of throwing.
		if(i>=0 && i<_resDataList.length)
			result=_resDataList[i].getCom();
		return result;
	}

	@Override
	public JButton button( String name, String text, boolean isFatal) {
		JButton result=(JButton)findControl(name, FieldInfo.FieldType.button, isFatal);
		// A null text leaves the button's label unchanged.
		if( result!=null && text!=null )
			result.setText(text);
		return result;
	}

	private JButton color( String name, Color color, boolean isFatal) {
		JButton result=(JButton)findControl(name, FieldInfo.FieldType.color, isFatal);
		if( result!=null && color!=null ) {
			result.setBackground(color);
			result.setForeground(rgbInvert(color));
		}
		return result;
	}

	private static Color rgbInvert(Color c) { return rgbInvert(c.getRed(), c.getGreen(), c.getBlue()); }

	private static Color rgbInvert(int r, int g, int b) {
		// The contrasting foreground is white only for pure black and black for every other color:
		// (0,0,0) gives white, (0,0,1) gives black.
		if((r+g+b)==0) r=g=b=255; else r=g=b=0;
		return new Color(r, g, b); }

	public JCheckBox check( String name, boolean check, boolean isFatal) {
		JCheckBox result=(JCheckBox)findControl(name, FieldInfo.FieldType.check, isFatal);
		if( result!=null ) {
			result.setSelected(check);
		}
		return result;
	}

	@Override
	public JRadioButton radio( String name, boolean check, boolean isFatal) {
		JRadioButton result=(JRadioButton)findControl(name, FieldInfo.FieldType.radio, isFatal);
		if( result!=null ) result.setSelected(check);
		return result;
	}

	@Override
	public JRadioButton radio( String name) {
		JRadioButton result=(JRadioButton)findControl(name, FieldInfo.FieldType.radio, true);
		return result;
	}

	@Override
	public JList list(String name, Object[] list, String select, boolean isFatal) {
		JList result=(JList)findControl(name, FieldInfo.FieldType.list, isFatal);
		// After new data the given value is selected, scrolling it into view, or else the first
		// row.
		if( result!=null && list!=null ) {
			result.setListData(list);
			if (select!=null) result.setSelectedValue(select, true);
			else result.setSelectedIndex(0); }
		return result;
	}

	@Override
	public NMList newlist(String name, boolean isFatal) {
		NMList result=(NMList)findControl(name, FieldInfo.FieldType.newlist, isFatal);
		return result;
	}

	private JScrollPane scroll(String name, FieldInfo.FieldType type, boolean isFatal) {
		JScrollPane result=(JScrollPane)findControl(name, type, isFatal);
		// Sets the viewport to backing-store scroll mode each time the pane is looked up.
		if( result != null )
			result.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
		return result;
	}

	@Override
	public JScrollPane scroll(String name, boolean isFatal) {
		JScrollPane result=(JScrollPane)findControl(name, FieldInfo.FieldType.scroll, isFatal);
		if( result != null )
			result.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
		return result;
	}

	@Override
	public JList listV( String name, List<String> list, int select, boolean isFatal) {
		JList result=listV(name, list, null, isFatal);
		if( result != null && list!= null )
			result.setSelectedIndex(S.range(0, list.size()-1, select));
		return result;
	}

	@Override
	public JList listV(String name, List<? extends Object> list, String select, boolean isFatal) {
		JScrollPane scrollPane=scroll(name, FieldInfo.FieldType.listv, isFatal);
		return listV(scrollPane, list, select, isFatal);
	}

	@Override
	public JList listV(String name, Vector<String> list, String select, boolean isFatal) {
		JScrollPane scrollPane=scroll(name, FieldInfo.FieldType.listv, isFatal);
		return listV(scrollPane, list, select, isFatal);
	}

	public JList listV(JScrollPane scrollPane, Object list, String select, boolean isFatal) {
		JList result=null;
		if(scrollPane!=null) {
			// The view is the JList that the listv case wrapped in this scroll pane.
			result=(JList)scrollPane.getViewport().getView();
			if( list!= null ) {
				// Vectors and Lists are accepted; any other non-null value is cast to String[],
				// and a different type throws ClassCastException.
				if( list instanceof Vector<?> )
					result.setListData( (Vector<?>)list );
				else if( list instanceof List<?> )
					result.setListData( ((List<?>)list).toArray() );
				else
					result.setListData((String[])list);
				if(select!=null)
					result.setSelectedValue(select, true);
				else
					result.setSelectedIndex(0);
			}
		}
		return result;
	}

	private static JComboBox combo(JComboBox combo, Object list, String select) {
		if(combo!=null) {
			// KeepComboE swaps in the current selection before the items are replaced, then
			// selects that item again on the new model; the cast assumes the selected item is a
			// String.
			if(select!=null && select.equals(Res.KeepComboE))
				// keep the current selection
				select=(String)combo.getSelectedItem();
			if(list != null) {
				int count=combo.getItemCount();
				if(count>0) combo.removeAllItems();
				if(list instanceof Vector) {
					Vector<String> v=(Vector<String>)list;
					// The new model replaces the old one, and the drop-down row count follows the
					// item count.
					combo.setModel(new DefaultComboBoxModel<String>(v));
					combo.setMaximumRowCount(v.size());
				} else {
					Object[] tempList=(Object[])list;
					combo.setModel(new DefaultComboBoxModel<Object>(tempList));
					combo.setMaximumRowCount(tempList.length);
				}
			}
			if( select!=null )
				combo.setSelectedItem(select);
		}
		return combo;
	}

	public static JComboBox combo( JComboBox combo, Object[] list, int index ) {
		// Selects the index after loading, clamped through S.range to the new list's bounds; a
		// null or empty list leaves the selection alone.
		if( combo(combo, list, null)!=null && list!=null && list.length>0 )
			combo.setSelectedIndex(S.range(0, list.length-1, index));
		return combo;
	}

	private JComboBox combo(String name, Object[] list, String select, boolean isFatal ) {
		JComboBox result=(JComboBox)findAnyControl(name, COMBO_TYPES, isFatal);
		return combo(result, list, select);
	}

	@Override
	public JComboBox combo(String name, Object list, String select, boolean isFatal) {
		JComboBox result=(JComboBox)findAnyControl(name, COMBO_TYPES, isFatal);
		return combo(result, list, select);
	}

	@Override
	public JComboBox combo(String name, Object[] list, int index, boolean isFatal) {
		JComboBox result = (JComboBox)findAnyControl(name, COMBO_TYPES, isFatal);
		return combo( result, list, index );
	}

	public JPasswordField pass(String name, String text, boolean isFatal) {
		JPasswordField result=(JPasswordField) findControl(name, FieldInfo.FieldType.pass, isFatal);
		if( result!=null && text!=null ) result.setText(text);
		return result;
	}

	@Override
	public JTextField text(String name, String text, boolean isFatal) {
		JTextField result=(JTextField) findControl(name, FieldInfo.FieldType.text, isFatal);
		if( result!=null && text!=null ) result.setText(text);
		return result;
	}

	@Override
	public JLabel label(String name, JComponent c, boolean isFatal) {
		JLabel result=(JLabel) findControl(name, FieldInfo.FieldType.label, isFatal);
		if( result!=null && c!=null ) result.setLabelFor(c);
		return result;
	}

	private static String controlGet(Object o, FieldInfo.FieldType type, String dbg) {
		JComponent c=(JComponent)o;
		String result="";
		boolean debug=false;
		if(dbg.equalsIgnoreCase("p.gain")) debug=true;
		System.out.println(debug);
		// MTimeField is tested ahead of the JTextField branch, so its own getValue supplies the
		// text.
		if(c instanceof MTimeField) {
			result=(String)((MTimeField) c).getValue();
		} else if(c instanceof JTextField) {
			result=((JTextField) c).getText();
			// Text from an MText is converted according to its document type: time fields go
			// through MTimeUtils.loc2sb unless MTimeUtils.isIso() holds, type 4 through
			// MDate.loc2sb, and type 2 through S.loc2dec only when S.decimalPt() is not '.'.
			if (c instanceof MText) {
				MText mt=(MText)c;
				Doc doc=mt.doc();
				if (doc.isTypeTime()) {
					if (!MTimeUtils.isIso())
						result=MTimeUtils.loc2sb(result);
				} else
					if (doc.type()==4)
						result=MDate.loc2sb(result, false);
					else if(doc.type()==2 && S.decimalPt()!='.')
						result=S.loc2dec(result);
			}
		} else if(c instanceof JTextArea) {
			result=((JTextArea) c).getText();
		} else if(c instanceof JCheckBox) {
			// Check boxes are written as "1" or "0".
			result=((JCheckBox) c).isSelected()?"1":"0";
		} else if(c instanceof JComboBox) {
			// combot and comboe combos save the selected item's text; the other combo types save
			// the selected index as a string, which is -1 when nothing is selected.
			if(type==FieldInfo.FieldType.combot || type==FieldInfo.FieldType.comboe)
				result=(String) ((JComboBox) c).getSelectedItem();
			else
				result=S.ltoa(((JComboBox) c).getSelectedIndex());
		} else if(c instanceof JButton && type==FieldInfo.FieldType.color) {
			// The color is saved as red, green and blue, each formatted with S.ltoa(value, 3,
			// false) and separated by spaces.
			Color color=c.getBackground();
			result=S.ltoa(color.getRed(), 3, false)+" "+S.ltoa(color.getGreen(), 3, false)+" "+S.ltoa(color.getBlue(), 3, false);
		}
		return result;
	}

	private static JComponent controlSet(Object o, String val, FieldInfo.FieldType type, String dbg) {
		JComponent c=(JComponent)o;
		// A missing value is treated as an empty string, so every branch below gets a non-null
		// text.
		if( val==null ) val="";
		// Subclass branches (MText, MTextArea) come before the JTextField and JTextArea branches;
		// otherwise the plain setText branches would catch them first.
		if(c instanceof JCheckBox)
			((JCheckBox) c).setSelected(S.atob(val));
		else if(c instanceof MText) {
			MText mt=(MText)c;
			int maxLen=mt.maxLen();
			int typed=mt.type();
			if( typed==4 )
				mt.setText(MDate.sb2loc(val, true));
			else if( mt.doc().isTypeTime() )
				mt.setText(MTimeUtils.sb2loc(val, typed, true));
			else if(typed==1&&(S.isBlank(val)||Sect.faked()))
				mt.setText(Long.toString(mt.def())); 
			else if(maxLen>=1&&maxLen<=val.length())
				mt.setText(val.substring(0,maxLen));
			else
				mt.setText(val);
		} else if(c instanceof MTextArea) {
			MTextArea mt=(MTextArea)c;
			int maxLen=mt.maxLen();
			if(maxLen>=1&&maxLen<=val.length())
				mt.setText(val.substring(0,maxLen));
			else
				mt.setText(val);
		} else if(c instanceof MTimeField) {
			((MTimeField)c).setValue(val);
		} else if(c instanceof JTextField) {
			((JTextField) c).setText(val); }
		else if(c instanceof JTextArea) {
			((JTextArea) c).setText(val); }
		else if(c instanceof JComboBox) {
			JComboBox combo=((JComboBox) c);
			int index=S.atoi(val);
			int count=combo.getItemCount();
			// An empty combo is left alone unless it is comboe. A numeric value within the item
			// count selects by index; anything else is selected as an item. With 3 items, "1"
			// selects index 1, while "5" calls setSelectedItem("5").
			if(count>0||type==FieldInfo.FieldType.comboe) {
				if(type==FieldInfo.FieldType.combot||type==FieldInfo.FieldType.comboe || !S.isNumber(val) || index>=count)
					combo.setSelectedItem(val);
				else
					combo.setSelectedIndex(index);
			}
		} else if(c instanceof JButton && type==FieldInfo.FieldType.color) {
			// Up to three whitespace-separated numbers are read, and missing ones stay 0. Values
			// outside 0 to 255 make the Color constructor throw IllegalArgumentException.
			StringTokenizer st=new StringTokenizer(val);
			int[] rgb={0, 0, 0};
			for(int i=0; i<rgb.length && st.hasMoreElements(); i++)
				rgb[i]=S.atoi(st.nextToken().trim());
			c.setBackground(new Color(rgb[0], rgb[1], rgb[2]));
			c.setForeground(rgbInvert(rgb[0], rgb[1], rgb[2]));
		}
		return c;
	}

	/**
	 * Selects the val-th radio button of the named group, or the first one if the group is smaller.
	 */
	@Override
	public void groupSet(String name, int val) {
		// Group names are compared exactly, and only the first matching group is used.
		for(int i=0; i<_groupName.size(); i++)
			if(_groupName.get(i).toString().equals(name)) {
				ButtonGroup group=_group.get(i);
				Enumeration<AbstractButton> elements=group.getElements();
				int j;
				JRadioButton b=null;
				// Walks val+1 buttons. If the group runs out first, the first button is chosen:
				// with 3 buttons, val 1 selects the second and val 5 selects the first.
				for(j=0; j<=val && elements.hasMoreElements(); j++)
					b=(JRadioButton) elements.nextElement();
				if(j<=val)
					b=(JRadioButton) group.getElements().nextElement();	// reset to first
				b.setSelected(true);
				break;
			}
	}

	private String groupGet(String name) {
		String result="0";
		for(int i=0; i<_groupName.size(); i++)
			if(_groupName.get(i).toString().equals(name)) {
				ButtonGroup group=_group.get(i);
				Enumeration<AbstractButton> elements=group.getElements();
				// The result is the position of the selected button, or "0" when none is selected
				// or no group has this name.
				for(int j=0; elements.hasMoreElements(); j++)
					if(((JRadioButton) elements.nextElement()).isSelected()) {
						result=S.ltoa(j);
						break;
					}
				break;
			}
		return result;
	}

	/**
	 * Read in the data given the key
	 */
	@Override
	public void keyRead(Key key) {
		for(int j=0; j<_resDataList.length; j++) {
			String var = _resDataList[j].getVar();
			// Only variables containing a dot are read. "opt.size" reads field "size" of section
			// "opt", a leading dot reads from section zero, and a missing section is skipped.
			int ind=var.lastIndexOf(".");
			FieldInfo.FieldType type = _resDataList[j].getType();
			JComponent control = _resDataList[j].getCom();
			if( ind>=0 ) {
				// Data controls read their own values from the key, not through a single field.
				if(control instanceof NMDataControl) {
					NMDataControl mlist=(NMDataControl) control;
					mlist.readFrom(key);
				} else {
					Sect section=ind>0?key.getSection(var.substring(0, ind), Key.SST.AllowNullResult):key.getSectionZero();
					if(section!=null) {
						String fieldValue = section.fieldValue(var.substring(ind+1), Sect.EFieldReturnBehavior.Fake);
						// Radio values are applied through the group named by this variable, which
						// is the name of the button that opened the group.
						if( type==FieldInfo.FieldType.radio )
							groupSet(var, S.atoi(fieldValue));
						else
							controlSet(control, fieldValue, type, var);
					}
				}
			}
		}
	}

	/**
	 * Writes the component values into the key.
	 */
	@Override
	public void keyWrite(Key key) {
		for(int j=0; j<_resDataList.length; j++) {
			String var = _resDataList[j].getVar();
			int ind=var.lastIndexOf(".");
			FieldInfo.FieldType type = _resDataList[j].getType();
			Object component = _resDataList[j].getCom();
			// Data controls always save themselves, even without a dot in their variable; other
			// controls need "section.field".
			if (component instanceof NMDataControl) {
				NMDataControl list=(NMDataControl) component;
				list.saveTo(key);
			} else if( ind>=0 ) {
				String sname=var.substring(0, ind);
				Sect section=ind>0?key.getSection(sname, Key.SST.AllowNullResult):key.getSectionZero();
				// A missing section is created first, so the write below always has a target.
				if(section==null) { key.addSect(sname); section=key.getSection(sname); }
				String val;
				if( type==FieldInfo.FieldType.radio )
					val=groupGet(var);
				else
					val=controlGet(_resDataList[j].getCom(), type, var);
				String fieldName=var.substring(ind+1);
				section.setField(fieldName, val);
			} else {
				logger.fine("Don't know how to save data for '" + var + "'");
			}
		}
	}

	/**
	 * Validates the text fields, focusing the first invalid one.
	 */
	@Override
	public boolean valid() {
		boolean result=true;
		// Stops at the first text field that fails validation. That field gets focus after the
		// parent, and false is returned; only the text type is checked, and it always holds an
		// MText.
		for(int j=0; j<_resDataList.length&&result; j++) {
			FieldInfo.FieldType fieldType = _resDataList[j].getType();
			Object component = _resDataList[j].getCom();
			if( fieldType==FieldInfo.FieldType.text ) {
				result=((MText)component).valid(true);
				if(!result) { _par.requestFocus(); ((MText)component).requestFocus(); }
			}
		}
		return result;
	}

	/**
	 * Gets the JLabel for the component, generally but not necessarily
	 * the object in the variable, else null. 
	 */
	@Override
	public JLabel labelO(String name, boolean isFatal) { JComponent c=findControl(name, FieldInfo.FieldType.ZERO, isFatal);
	JLabel result=null;
	if(c!=null) {
		// Only the row directly before the control counts, and only if it holds a JLabel.
		for(int i=0; i<_resDataList.length && result==null; i++)
			if(_resDataList[i].getCom()==c) {
				if(i>0 && _resDataList[i-1].getCom() instanceof JLabel)
					result=(JLabel)_resDataList[i-1].getCom();
				break;
			}
	}
	// When isFatal is set, a missing control or a missing label directly before it is fatal.
	if( result==null && isFatal ) S.fatal("Could not find JLabel: "+name);
	return result; }

	/**
	 * Focus moves in description order and wraps around at both ends.
	 */
	private class MFocus extends LayoutFocusTraversalPolicy {

		@Override
		public Component getComponentAfter(Container fcr, Component comp) {
			return nextFocusable(comp, 1);
		}

		@Override
		public Component getComponentBefore(Container fcr, Component comp) {
			return nextFocusable(comp, -1);
		}

		@Override
		public Component getDefaultComponent(Container fcr) {
			return nextFocusable(null, 1);
		}

		@Override
		public Component getFirstComponent(Container fcr) {
			return nextFocusable(null, 1);
		}

		@Override
		public Component getLastComponent(Container fcr) {
			return nextFocusable(null, -1);
		}

		@Override
		public Component getInitialComponent(Window window) {
			Component result=getDefaultComponent(window);
			if(result==null && window.isFocusableWindow()) result=window;
			return result;
		}

		Component nextFocusable(Component comp, int incr) {
			int len=_resDataList.length;
			int pos=0;
			Component result=comp;
			if( comp != null ) {
				// --- find the position of comp; a combo's editor counts as the combo
				for(int i = 0; i < len; i++) {
					JComponent c = _resDataList[i].getCom();
					if(c==comp) {pos=i; break;}
					if(c instanceof JComboBox) {
						final JComboBox jc = (JComboBox)c;
						if(jc.getEditor() instanceof BasicComboBoxEditor) {
							c=(JComponent)((BasicComboBoxEditor)jc.getEditor()).getEditorComponent();
							if(c==comp) { pos=i; break; }
						}
					}
				}
			} else {
				// With no current component, the scan starts just past the end in the chosen
				// direction. If nothing qualifies, the first or last row's component is returned
				// as it is.
				pos=incr>0?len-1:0;
				result=incr>0?_resDataList[0].getCom():_resDataList[len-1].getCom();
			}
			// Adding len before the modulo keeps a backward step from going negative. With len 5,
			// pos 4 and incr 1, the scan visits 0, 1, 2 and 3 and stops before returning to pos.
			for(int i=(pos+incr+len)%len; i!=pos; i=(i+incr+len)%len) {
				JComponent c = _resDataList[i].getCom();
				boolean skip = _resDataList[i].getSkip();
				// Nulls, labels and hidden components are always skipped; the skip flag is
				// honoured only when moving forward.
				if(c==null||(c instanceof JLabel) || !c.isVisible() || (incr==1&&skip) ) continue;
				if(c instanceof JComboBox) { JComboBox jc=(JComboBox)c;
				// Editable combos hand focus to their editor component; read-only text fields are
				// passed over.
				if(jc.isEditable() && jc.getEditor() instanceof BasicComboBoxEditor)
					c=(JComponent)((BasicComboBoxEditor)jc.getEditor()).getEditorComponent();
				} else if( c instanceof JTextField ) {
					if(!((JTextField)c).isEditable()) continue;
				}
				if(c.isRequestFocusEnabled() && c.isEnabled())
				{ result=c; break; }
			}
			return result;
		}
	}

	@Override
	public JComponent o( String string, boolean b ) {
		return findControl( string, FieldInfo.FieldType.ZERO, b );
	}

	@Override
	public JButton getCancelButton() {
		return _can;
	}

	@Override
	public JButton getOKButton() {
		return _ok;
	}

	@Override
	public ResData[] getResDataList() {
		// The internal array itself is returned, so changes to it affect this form.
		return _resDataList;
	}

	@Override
	public int winH() {
		return _winH;
	}

	@Override
	public int winW() {
		return _winW;
	}

	@Override
	public Iterator<JComponent> iterator() {
		// Yields components in description order, including the null stored for rest lines.
		return new Iterator<JComponent>() {
			int index = 0;
			@Override
			public boolean hasNext() {
				return index < _resDataList.length;
			}
			@Override
			public JComponent next() {
				return _resDataList[index++].getCom();
			}
			@Override
			public void remove() {
				throw new UnsupportedOperationException("remove() not supported");
			}
		};
	}
}
