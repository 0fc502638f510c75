/*
 * Builds the trend window toolbar. The constructor picks the trend types offered from the product
 * variation and whether the patient has oxygen data, then adds hours, artifact, apnea, SVPB and
 * desaturation controls, followed by read-only data fields. action routes clicks to the TrendPanel
 * given by setPane, or to the parent window, so setPane must run before the first event.
 * update(TrendData.Buf) fills the fields for one record. As a Globals observer, a change of trend
 * type shows or hides the SpO2, desaturation and SVPB groups.
 */
package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.H;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Toolbar for the H4 TrendWindow
 */
public class TrendBar extends Br implements Observer {

	private JPanel
		_dataPanel;

	private TrendPanel
		_pane;

	private JComboBox
		_type,
		_hours;

	/**
	 * Each button starts as a getNullButton placeholder and is replaced only when its control is
	 * built; setSelectionAvailable still touches the desat, artifact and SVPB ones either way.
	 */
	private JButton
		_artifact=getNullButton(),
		_svpbDis=getNullButton(),
		_svpbEna=getNullButton(),
		_desatOn=getNullButton(),
		_desatOff=getNullButton(),
		_markSleepPeriodOn=getNullButton(),
		_markSleepPeriodOff=getNullButton();
	/**
	 * Parent Trendwindow
	 */
	private TrendWindow trendWindow;
	private JButton _runSleepPeriod=getNullButton();

	/**
	 * Stays the placeholder unless addDesat finds oximetry data and an unlocked patient.
	 */
	private JPanel desatPanel = getNullPanel();

	private JPanel afibPanel  = getNullPanel();
	private JLabel _typeLabel;



	/**
	 * The stored hour count is selected as text, so it must match one of the combo's item strings
	 * to take effect.
	 */
	private void addHours(){

		add(_hours=Bar.combo(
				"Trend.Hours",
				"Bar.Trend.Hours", 0));
		int trendWindowHours = Globals.getInstance().getTrendWindowHours();
		_hours.setSelectedItem(trendWindowHours+"");
		_hours.getSelectedItem();
		_hours.getSelectedIndex();
	}

	private void addHR(JPanel p){
		p.add(_i._hr=Bar.readOnly("999","Bar.Trend.HR"));
	}


	void setPane(TrendPanel o){
		_pane=o;
	}

	int hoursVal(){return S.atoi((String)_hours.getSelectedItem());}
	JPanel dataPanel() {return _dataPanel;}
	void reanal(){S.err("WIP");}

	/**
	 * setupNormal must run before setDataPanel and updateButtonsForType, since it creates the
	 * combos and the panels those steps use.
	 */
	TrendBar(TrendWindow parent){
		super(parent);
		trendWindow = parent;
		addTime();
		boolean isOxyPatient = Patient.patientSingleton.isOxyPatient();
		switch(Variation.getVariation()){
			case BASIC:
				// BASIC with oxygen data offers only Oxy, so the window type is forced to match
				// the single choice.
				if(isOxyPatient) {
					setupNormal(TrendWindow.Type.Oxy);
					TrendWindow.type(TrendWindow.Type.Oxy);
				}else{
					setupNormal(TrendWindow.Type.Arrhythmia, TrendWindow.Type.STLevel);
				}
				break;
			case ENHANCED:
				if (isOxyPatient) {
					setupNormal(TrendWindow.Type.Arrhythmia, TrendWindow.Type.Oxy);
				}else{
					setupNormal(TrendWindow.Type.Arrhythmia);
				}
				break;
			case ENHANCED_PLUS:
			case PRO:
				if(isOxyPatient){
					setupNormal(TrendWindow.Type.Arrhythmia, TrendWindow.Type.STLevel, TrendWindow.Type.Oxy);
				}else{
					setupNormal(TrendWindow.Type.Arrhythmia, TrendWindow.Type.STLevel);
				}
				break;
			default:
				break;
		}
		setTime();
		setDataPanel();

		Bar.set(this);

		Globals.getInstance().addObserver(this);
		// Applies the initial panel visibility once all groups exist; later changes arrive through
		// the observer update.
		updateButtonsForType();

		if (Variation.BASIC.isSelected()){
			_type.setVisible(false);
			_typeLabel.setVisible(false);
		}
		// Selection buttons start disabled until a selection is made.
		setSelectionAvailable(false);
	}
	void setDataPanel(){
		// In the basic option the fields go straight onto the toolbar and _dataPanel stays unset,
		// so dataPanel() returns null there.
		JPanel d = Opt.optInstance.isBasic() ? this :
				(_dataPanel = new JPanel(
				new FlowLayout(FlowLayout.LEFT,5,1)));
		Bar.set(d);
		addHR(d);
		newBorder();
			_border.add(new JLabel(Symbol.Bar_Trend_Data_RR.getText(),SwingConstants.LEFT));
			_border.add(_i._rrMin=Bar.readOnly("99.99","Bar.Trend.Data.RRmin"));
			_border.add(_i._rrMax=Bar.readOnly("99.99","Bar.Trend.Data.RRmax"));
		d.add(_border);
		Bar.set(d);
		// Basic shows only HR and the RR range; the event counts, ST and slope groups follow for
		// other options.
		if( Opt.optInstance.isBasic() ) return;
		if( Opt.optInstance.isBin() ){
			newBorder();
				_border.add(_i._vpb  =Bar.readOnly("9999","Bar.Trend.Data.VPB"));
				_border.add(_i._vtac =Bar.readOnly("9999","Bar.Trend.Data.VTAC"));
				_border.add(_i._svpb =Bar.readOnly("9999","Bar.Trend.Data.SVPB"));
				_border.add(_i._svt  =Bar.readOnly("9999","Bar.Trend.Data.SVT"));
			d.add(_border);
			Bar.set(d);
		}
		// Each _border group is added to d right after it is filled, before the next group
		// replaces _border.
		addST();
		d.add(_border);
		addSlope();
		d.add(_border);
	}


	private void addArtifact(){
		// A locked patient gets no artifact button, so _artifact stays the placeholder.
		if( !Patient.patientSingleton.isLock() )
			add(_artifact=Bar.button("Bar.Trend.Artifact"));
		// Sleep buttons and the apnea panel are handed to the window so it can manage them itself.
		if(trendWindow.hasApneaData()){
			JPanel apneaPanel = new JPanel();
			apneaPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			String labelString = Symbol.Bar_Trend_ApneaLabel.getText();
			JLabel label = new JLabel(labelString);
			apneaPanel.add(
					label
					);
			apneaPanel.add(_markSleepPeriodOn = Bar.button("Bar.Trend.MarkSleepOn"));
			apneaPanel.add(_markSleepPeriodOff= Bar.button("Bar.Trend.MarkSleepOff"));
			apneaPanel.add(_runSleepPeriod = Bar.button("Bar.Trend.RunSleep"));
			add(apneaPanel);
			trendWindow.setSleepButtons(_markSleepPeriodOn,_markSleepPeriodOff);
			trendWindow.setApneaPanel(apneaPanel);
		}
	}
	private void setupNormal(TrendWindow.Type... types) {

		// The preselected index is the current type's enum ordinal, which matches the combo
		// position only when types lists the enum's constants in order from the first.
		add(_type = Bar.combo(
				"Trend.Type",
				types,
				"Bar.Trend.Type", TrendWindow.type().ordinal()));
		_typeLabel = Bar.labelText();
		if(types.length>1){
			Bar.separator();
		}else{
			// Only 1 type: hide the combo box and its label
			_type.setVisible(false);
			Bar.labelText().setVisible(false);
		}
		setupCommon();
	}

	private void setupCommon(){
		addHours();
		Bar.separator();
		addArtifact();
		JPanel border = newBorder();
		// afibPanel is set even when the SVPB feature is off, in which case the group stays empty.
		this.afibPanel =border;


		if( Feature.TRENDS_SVPB.isActive() ) {
			// ARRHYTHMIA detail only
			_border.add(Bar.label("Bar.Trend.Svpb"));
			_border.add(_svpbDis=Bar.button("Bar.Trend.SvpbDis"));
			_border.add(_svpbEna=Bar.button("Bar.Trend.SvpbEna"));
			addBorder();
		}
		addDesat();
		addOxi();
	}

	void addDesat() {
		// Skips the group when there is no oximetry data or the patient is locked.
		if(
			!(
				Oxi.instance.hasData() &&
				!Patient.patientSingleton.isLock()
			)
		) return;
		JPanel border =desatPanel= newBorder();
		border.add(Bar.label("Bar.Trend.OxiDesat"));
		border.add(_desatOn=Bar.button("Bar.Trend.OxiDesatOn"));
		border.add(_desatOff=Bar.button("Bar.Trend.OxiDesatOff"));
		addBorder(border);
	}

	@Override
	void action(ActionEvent e,Object src){
		// Shared bar events are handled first; the rest are matched by source identity.
		if( Bar.event(e) )
			return;
		if( src==_type ) setType();
		else
		if( src==_hours ) setHours();
		else
		if( src==_time ) setTimeFromMText();
		else
		if( src==_artifact ) _pane.artifact();
		else
		if(src==_markSleepPeriodOn) trendWindow.markSleepPeriod(true);
		else
		if(src==_markSleepPeriodOff) trendWindow.markSleepPeriod(false);
		else
		if(src == _runSleepPeriod) trendWindow.runSleepPeriod();
		else
		if( src==_svpbEna || src==_svpbDis )
			_pane.afib(src==_svpbEna);

		else if( src==_desatOn || src==_desatOff )
				_pane.desat(src==_desatOn);

		else
			S.debug(src.toString());
	}

	void setType(){
		// setOld makes the pane rebuild for the new type.
		TrendWindow.type((TrendWindow.Type) _type.getSelectedItem());
		_pane.setOld();
	}

	void setHours(){
		// The pane's start resets to 0 when isGTtot holds, otherwise to the current cursor offset,
		// before the pane is reinitialised, resized and marked old.
		Globals.getInstance().setTrendWindowHours(Integer.parseInt((String) this._hours.getSelectedItem()));
		_pane.beg()._v = _pane.isGTtot() ? 0 : Off._cur._v;
		_pane.paintInit();
		_pane.paintResize();
		_pane.setOld();
	}

	void update(TrendData.Buf r){
		// Heart rate sits in _cnts[0]; an artifact value blanks HR and all ECG fields with "***".
		int hr = r._cnts[0];
		boolean isArt = H.isArtHr(hr);
		setTime();
		this._i._hr.setText(isArt?"***":S.ltoa(hr));

		if( this._i._o2min != null ){
			// Both branches give 0, so oximetry always reads the first slot.
			int ind = this._pane.is30()?0:0;
			int omin = r._oxiMin[ind];
			int omax = r._oxiMax[ind];
			int ohr = r._cnts[TrendData.CntOxiHr];
			if( Oxi.isArt(omin) ){
				this._i._o2min.setText("***");
				this._i._o2max.setText("***");
				if( this._i._o2hr != null )
					this._i._o2hr.setText("***");
			}else{
				this._i._o2min.setText(S.ltoa(omin));
				this._i._o2max.setText(S.ltoa(omax));
				if( this._i._o2hr != null )
					this._i._o2hr.setText(E.hr2a(ohr));
			}
		}

		if( this._i._rrMin==null ) return;
		if( isArt ){
			JTextField[] f={
				this._i._rrMin,
				this._i._rrMax,
				this._i._vpb,
				this._i._vtac,
				this._i._svpb,
				this._i._svt};
			for( int ia=0 ; ia < f.length ; ia++ )
				if( f[ia]!=null )
				f[ia].setText("***");
			if( this._i._st != null )
				for( int ia=0 ; ia < this._i._st.length ; ia++ ){
					this._i._st[ia].setText("***");
					this._i._slope[ia].setText("***");
				}
		}else{
			// RR values are scaled by 100/180 before formatting, e.g. a stored 180 becomes 100.
			this._i._rrMin.setText(
				S.dectoa(r._rrMin*100/180));
			this._i._rrMax.setText(
				S.dectoa(r._rrMax*100/180));
			if( this._i._vpb != null ){
				// _cnts slots 1 to 4 hold the VPB, VTAC, SVPB and SVT counts.
				this._i._vpb.setText(S.ltoa(r._cnts[1]));
				this._i._vtac.setText(S.ltoa(r._cnts[2]));
				this._i._svpb.setText(S.ltoa(r._cnts[3]));
				this._i._svt.setText(S.ltoa(r._cnts[4]));
			}
			if( this._i._st != null ){
				// Each lead stores value pairs: is30 reads [2] and [3], otherwise [0] and [1]; the
				// slope is their converted difference.
				int index = this._pane.is30()?1:0;
				for( int ia=0 ; ia < this._i._st.length ; ia++ ){
					int val1=r._st[ia][index*2];
					int val2=r._st[ia][index*2+1];
					int v1=E.stConvert(val1);
					int v2=E.stConvert(val2-val1);
					// isArt is recomputed per lead, so one artifact lead does not blank the
					// others.
					isArt=H.isArt(val1) || H.isArt(val2);
					this._i._st[ia].setText(isArt?"***":S.dectoa(v1));
					this._i._slope[ia].setText(isArt?"***":S.dectoa(v2));
				}
			}
		}
	}
	void setTimeFromMText(){
		String val=this._time.getText();
	// Valid text becomes an offset from the patient start, moves the shared cursor and syncs the
	// pane; invalid text is overwritten by setTime.
	if( MTimeUtils.valid(val,false,false) ){
		Off off=new Off(val);
		off._v-=Patient.patientSingleton.beg()._v;
		Off._cur.set(off);
		this._pane.sync();
	}else
		setTime();
	}

	@Override
	public void update(Observable o, Object arg) {
		// Only TrendWindowType changes are acted on.
		if (arg instanceof Globals.Variable) {
			switch ((Globals.Variable) arg) {
				case TrendWindowType:
					this.updateButtonsForType();
					break;
			}
		}

	}

	private void updateButtonsForType() {

		// The guard returns only when both panels are null.
		if(spo2Panel == null && desatPanel == null ) return;
		switch (Globals.getInstance().getTrendWindowType()){
			case Arrhythmia:
				spo2Panel.setVisible(false);
				desatPanel.setVisible(false);
				afibPanel.setVisible(true);

				break;
			case STLevel:
				spo2Panel.setVisible(false);
				desatPanel.setVisible(false);
				afibPanel.setVisible(false);
				break;
			case Oxy:
				spo2Panel.setVisible(true);
				desatPanel.setVisible(true);
				afibPanel.setVisible(false);
				break;


		}
	}

	/**
	 * One flag enables or disables every selection-dependent button together.
	 */
	public void setSelectionAvailable(boolean enabled){
		_desatOn.setEnabled(enabled);
		_desatOff.setEnabled(enabled);
		_artifact.setEnabled(enabled);
		_svpbDis.setEnabled(enabled);
		_svpbEna.setEnabled(enabled);

	}
}
