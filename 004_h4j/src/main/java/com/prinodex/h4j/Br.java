/*
 * Abstract base for the toolbars: a left-aligned panel that acts as its own ActionListener and
 * offers builders for the common read-outs (time, HR, ST and slope per channel, SpO2, seconds
 * combo, keep and expand buttons). actionPerformed handles the keep button and passes other events
 * to the subclass's action, but does nothing while the parent or the bar is not ready. The Info
 * object collects the read-out fields, so setSt and setOxi fill whichever of them a subclass
 * built; fields it did not build stay null and are skipped.
 */
package com.prinodex.h4j;

import com.prinodex.share.MText;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public abstract class Br extends JPanel implements ActionListener
   {
   class Info
      {
      JTextField _hr;
      JTextField _time;
      JTextField[] _st;
      JTextField[] _slope;
      JTextField _o2hr;
      JTextField _o2min;
      JTextField _o2max;
      StringBuffer _omin;
      StringBuffer _omax;
      StringBuffer _ohr;

      JTextField _rrMin;
      JTextField _rrMax;
      JTextField _vpb;
      JTextField _vtac;
      JTextField _svpb;
      JTextField _svt;
      } // class Info

   /**
    * Values whose magnitude reaches this are shown as ***, e.g. 10000 or -12000, while 9999 is
    * printed.
    */
   static final int InvalidSet = 10000;
   static final String ExpandPageMany = S.ifAnd("Bar.Page.Many");
   static final String ExpandPageOne = S.ifAnd("Bar.Page.One");
   static final String ExpandOne = S.ifAnd("Bar.One");
   /**
    * Must stay the last ifAnd call before ExpandMnemonic, which reads the mnemonic this call left
    * in Sect.
    */
   static final String ExpandMany = S.ifAnd("Bar.Many");
   // mnemonic found by the last ifAnd call
   static final int ExpandMnemonic = Sect._andFound ? (int) Sect._and : 0;
   protected final Mdi _parent;
   protected MText _time;
   protected JButton _keep;
   protected JButton _expand;
   protected JButton _scan;
   protected JPanel _border;
   protected JPanel _hrStBoth;
   protected JComboBox _secs;
   protected JCheckBox _both;
   protected JCheckBox _lock;
   /**
    * setInfo may replace it, after which setSt and setOxi fill the fields of the given Info.
    */
   protected Info _i = new Info();
   /**
    * Keeps actionPerformed from handling a second event while one is running.
    */
   protected boolean _ready = true;

   /**
    * Until addOxi runs, this is the one placeholder panel shared by every bar.
    */
   JPanel spo2Panel = getNullPanel();

   void action(final ActionEvent e, final Object o)
      {
      }

   private static JPanel nullPanel;
   /**
    * Creates the placeholder lazily once; every later call, from any bar, returns the same panel.
    */
   protected JPanel getNullPanel()
      {
   	if (nullPanel != null)
   		return nullPanel;
	   return nullPanel = new JPanel();
      }

   private static JButton nullButton;
   protected JButton getNullButton()
      {
   	if (nullButton != null)
   		return nullButton;
	   return nullButton = new JButton();
      }
   
   void addST()
      {
      addST(newBorder());
      }

   boolean expand()
      {
      return _parent.expand();
      }

   boolean isReady()
      {
      return _parent.isReady() && _ready;
      } // isReady

   void addBorder()
      {
      add(_border);
      Bar.set(this);
      }

   void addBorder(final JPanel panel)
      {
      add(panel);
      Bar.set(this);
      }

   void addTime()
      {
      add(_time = Bar.time(true));
      }

   void addSecs()
      {
      add(_secs = Bar.combo("PageExpand.Seconds", E.Secs, "Bar.Exp.Secs", PageWindow.secInd()));
      } // addSecs

   JCheckBox getBoth()
      {
      return _both;
      }

   JCheckBox getLock()
   {
      return _lock;
   }

   JPanel getHrStBoth()
      {
      return _hrStBoth;
      } // getHrStBoth

   Info info()
      {
      return _i;
      }

   void setInfo(final Info i)
      {
      _i = i;
      } // setInfo

   void shutdown()
      {
      } // shutdown

   void setReady(final boolean v)
      {
      _ready = v;
      } // setReady

   void setBoth(final JCheckBox v)
      {
      _both = v;
      } // setBoth

   void keep()
      {
      Keep.run();
      } // keep

   MText getTime()
      {
      return _time;
      } // getTime

   JButton getKeep()
      {
      return _keep;
      } // getKeep

   Br(final Mdi parent)
      {
      super(new FlowLayout(FlowLayout.LEFT, 5, 1));
      _parent = parent;
      Bar.set0(this); // set after super
      } // ctor

   boolean expandXOR()
      {
      // The parent flips its expand state first, so expandOneMany reads the new value.
      final boolean Result = _parent.expandXOR();
      expandOneMany();
      return Result;
      } // expandXOR

   JButton expandButton()
      {
   	return _expand = Bar.button("Bar.Many");
   	} // expandButton

   JButton scanButton()
      {
      return _scan = Bar.button("Bar.Scan");
      } // scanButton

   JButton keepButton()
      {
      return _keep = Bar.button("Bar.Keep");
      } // keepButton

   void expandOneMany()
      {
      if (_expand != null)
         expandOneMany(expand());
      } // expandOneMany

   void expandOneMany(final boolean isExpand)
      {
      // PageBar instances take the page variants of the labels.
      final String many = this instanceof PageBar ? ExpandPageMany : ExpandMany;
      final String one = this instanceof PageBar ? ExpandPageOne : ExpandOne;

      // Outside enhanced mode the HR/ST group keeps its visibility; in enhanced mode it follows
      // the expand state.
      if (_i != null && Opt.optInstance.isEnhanced() && _hrStBoth != null)
         _hrStBoth.setVisible(isExpand);

      _expand.setText(isExpand ? many : one);
      _expand.setMnemonic(ExpandMnemonic); // push for every paint
      if (_lock != null)
         _lock.setVisible(isExpand);
      } // expandOneMany

   @Override
   public void actionPerformed(final ActionEvent e)
      {
      if (!isReady())
         return;

      // Cleared during dispatch, so isReady rejects any event raised by the handler itself.
      _ready = false;
      final Object src = e.getSource();

      if (src == _keep)
         keep();
      else
         action(e, src);

      _ready = true;
      } // action

   void setTime()
      {
      // The field shows absolute time: the relative current offset plus the patient's start.
      final Off off = new Off(Off._cur._v + Patient.patientSingleton.beg()._v);
      _time.setText(off.str(_time.type()));
      } // setTime

   JPanel newBorder()
      {
      // Each call replaces _border, so addBorder() adds the panel made most recently.
      _border = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
      Bar.set(_border);
      _border.setBorder(BorderFactory.createLoweredBevelBorder());
      return _border;
      } // newBorder

   void visSecs(final boolean vis)
      {
      // The combo's own label is hidden along with it, which needs _secs to be a Bar.Combo.
      if (_secs != null)
         {
         _secs.setVisible(vis);
         ((Bar.Combo) _secs)._label.setVisible(vis);
         }
      } // visSecs

   void addKeep()
      {
      // Locked patients get no keep button, and _keep is not created here.
      if (!Patient.patientSingleton.isLock())
         add(keepButton());
      } // addKeep

   void addOxi()
      {
      if (!Oxi.instance.hasData())
         return;

      spo2Panel = newBorder();

      spo2Panel.add(new JLabel(Symbol.Bar_Exp_O2.getText(), SwingConstants.LEFT));
      if (Oxi.instance.isHr())
         spo2Panel.add(_i._o2hr = Bar.readOnly("999", "Bar.Exp.O2HR"));
      spo2Panel.add(_i._o2min = Bar.readOnly("999", "Bar.Exp.O2min"));
      spo2Panel.add(_i._o2max = Bar.readOnly("999", "Bar.Exp.O2max"));

      // spo2Panel is also _border at this point, so this adds it.
      addBorder();
      // The HR buffer exists only when the HR field does, which setOxi relies on.
      if (Oxi.instance.isHr())
         _i._ohr = new StringBuffer(6);
      _i._omin = new StringBuffer(6);
      _i._omax = new StringBuffer(6);
      } // addOxi

   void addST(final JPanel border)
      {
      // One field per ST channel, labelled from 1: with 3 channels the labels are 1, 2 and 3.
      _i._st = new JTextField[DC.t.nChansSt()];
      border.add(new JLabel(Symbol.Bar_Exp_ST.getText(), SwingConstants.LEFT));
      for (int i = 0; i < _i._st.length; ++i)
         {
         border.add(new JLabel(S.ltoa(i + 1), SwingConstants.LEFT));
         border.add(_i._st[i] = Bar.readOnly("-99.99", null, "Bar.Exp.ST"));
         }
      } // addST

   void addSlope()
      {
      // This panel is not added here; it is left in _border for addBorder().
      final JPanel border = newBorder();
      _i._slope = new JTextField[DC.t.nChansSt()];
      border.add(new JLabel(Symbol.Bar_Exp_Slope.getText(), SwingConstants.LEFT));
      for (int i = 0; i < _i._slope.length; ++i)
         {
         border.add(new JLabel(S.ltoa(i + 1), SwingConstants.LEFT));
         border.add(_i._slope[i] = Bar.readOnly("-99.99", null, "Bar.Exp.Slope"));
         }
      } // addSlope

   void setSecs()
      {
      // Hands the chosen index to PageWindow first, then marks DC dirty and the parent's pane old.
      PageWindow.secs(_secs.getSelectedIndex());
      DC.t.dirty();
      _parent.panex().setOld();
      } // setSecs

   JPanel addHrStBoth()
      {
      final JPanel border = newBorder();
      // Kept so that expandOneMany can show or hide the whole group.
      _hrStBoth = border;
      border.add(_i._hr = Bar.readOnly("999", "Bar.Exp.HR"));
      border.add(_i._time = Bar.readOnly("99:99", "Bar.Exp.Time"));
      addST(border);
      border.add(_both = Bar.check("Bar.Exp.Both"));
      border.add(_lock = Bar.check("Bar.Exp.Lock"));
      // Replaces any combo from addSecs; it starts visible only when expanded.
      border.add(_secs = Bar.combo("PageExpand.Seconds", E.Secs, "Bar.Exp.Secs", PageWindow.secInd()));
      visSecs(expand());
      return border;
      } // addHrStBoth

   void setSt(final int hr, final int secs, final int[] st)
      {
      if (_i._hr != null)
         _i._hr.setText(E.hr2a(hr));
      if (_i._time != null)
         _i._time.setText(Math.abs(secs) >= InvalidSet ? "***" : S.dectoa(secs));
      // st needs at least as many entries as there are ST fields.
      if (_i._st != null)
         for (int i = 0; i < _i._st.length; ++i)
            _i._st[i].setText(Math.abs(st[i]) >= InvalidSet ? "***" : S.dectoa(st[i]));
      setOxi();
      } // setSt

   void setOxi()
      {
      // Runs only when addOxi built the fields; getInfo fills the Info buffers for the current
      // offset and window seconds, which are then copied into the fields.
      if (_i._o2min != null)
         {
         Oxi.instance.getInfo(Off._cur, PageWindow.secs(), _i);
         _i._o2min.setText(_i._omin.toString());
         _i._o2max.setText(_i._omax.toString());
         if (_i._o2hr != null)
            _i._o2hr.setText(_i._ohr.toString());
         } // if
      } // setOxi

   boolean timeFld2time()
      {
      final String val = _time.getText();
      // Accepted text is turned back into a relative offset by subtracting the patient's start;
      // rejected text is overwritten with the current time, and the result says which happened.
      boolean Result = MTimeUtils.valid(val, false, false);

      if (Result)
         {
         final Off off = new Off(val);
         off._v -= Patient.patientSingleton.beg()._v;
         Off._cur.set(off);
         Off._cur.minMax();
         }
      else
         setTime();

      return Result;
      } // timeFld2time
   }
