/*
 * Keeps the state behind a signal-type view: a table on the left lists each SigT type with a
 * count, and the selected row chooses the current SigT, which is drawn by a SigP pane above and a
 * SxgP pane below that shares a scrollbar. Static fields that init() loads from settings (type
 * row, sort, interval, expand flag, colours) outlive any instance, and the constructor reads them
 * to pick a starting type before it builds the toolbar, the centre and the south panels. A row
 * change runs type1() and then type(int), which resets the SigT, both panes, the scrollbar range
 * and the toolbar buttons. sort(int) re-sorts the current SigT without changing the type.
 */
package com.prinodex.h4j;

import com.prinodex.share.Bool;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/** Wrapper to manage selected SigT

 The listing on the left is not Graph itself. Rather a separate Table of SigT, selecting a row
 sets the current SigT.
 */
public class Sig extends Mdi {
    /**
     * Shared instance that SigB, SigG and isDrag() reach statically; isDrag() reports no drag
     * while it is null.
     */
    static Sig t;

    static final String Prefix = "Bar.Sig.";

    /**
     * _type is a row index into SigT.T and into the table; _sort goes to SigT.setT and resort;
     * init() bounds _intr to 10..60.
     */
    private static int _type, _sort, _intr;

    /**
     * The expand setting from init(), copied into the inherited _expand when the constructor runs.
     */
    private static Bool _exp;

    /**
     * Colours read by init(); the accessors below return black for all three while H4JFrame.isBW()
     * is true.
     */
    private static Color _axis, _text, _plot;

    String _combo[];

    private SigB _bar;

    private SigP _pane;

    private ExpB _bar1;

    private SxgP _pane1;

    private JTable _table;

    SigB bar() {
        return _bar;
    }

    SigP pane() {
        return _pane;
    }

    ExpB bar1() {
        return _bar1;
    }

    SxgP pane1() {
        return _pane1;
    }

    /**
     * The same objects as bar()/pane() and bar1()/pane1(), returned as their base types Br and
     * Graph.
     */
    Br barx() {
        return _bar;
    }

    Br barx1() {
        return _bar1;
    }

    Graph panex() {
        return _pane;
    }

    Graph panex1() {
        return _pane1;
    }

    static int type() {
        return _type;
    }

    static int sort() {
        return _sort;
    }

    static int intr() {
        return _intr;
    }

    static boolean isDrag() {
        return t != null && t._pane.isDrag();
    }

    static Color axis() {
        return H4JFrame.isBW() ? Color.black : _axis;
    }

    static Color text() {
        return H4JFrame.isBW() ? Color.black : _text;
    }

    static Color plot() {
        return H4JFrame.isBW() ? Color.black : _plot;
    }

    /**
     * True when the chosen sort equals the enum value of SigT.Sort24.
     */
    static boolean is24() {
        return _sort == SigT.Sort24._enumValue;
    }

    Sig() {
        // Read before any setup, so the fallback below knows whether the offset was 0 when the
        // view opened.
        final boolean isZero = Off._cur._v == 0;

        _expand = _exp;
        STevent.t.getMaxDevTime(); // do after _expand
        Strip.t.sortTime();    // discarded/keep
        Bsrch.searchAll();

        // choose initial T
        SigT.setT(SigT.T[_type], _sort); // set initial

        // nothing in the initial T: pick another
        if (SigT.count() < 1) {
            _type = SigT.T.length - 1;     // just in case
            if (isZero) {  // just upon opening chart
                // Labels are tried in order, and the first one that has a SigT with at least one
                // entry wins; if none has entries, _type keeps the last label that had a SigT, and
                // SigT stays set to whatever setT last received.
                int label[] = {17, 20, 22, 94, 0};
                for (int i = 0; i < label.length; i++) {
                    final SigT t = SigT.getLabel(label[i]);
                    if (t != null) {
                        _type = SigT.t2ind(t);
                        SigT.setT(t, _sort);
                        if (SigT.count() > 0)
                            break;
                    }
                }
            }
            else   // else use the last type
                SigT.setT(SigT.T[_type], _sort);
        }

        // One scroll step for each entry of the chosen SigT.
        _scroll.setMaximum(SigT.count());
        // _bar must exist before center(), because SigP is given _bar and the list's preferred
        // width reads _bar.getTime(); south() creates _bar1 and _pane1, which the next lines use.
        add(_bar = new SigB(this), BorderLayout.NORTH);
        add(center(), BorderLayout.CENTER);
        add(south(), BorderLayout.SOUTH);

        _bar.setInfo(_bar1.info());

        // Links the lower pane into the upper one, which is possible only once both exist.
        _pane._pane1 = pane1();
        SigT.setAllCounts();  // counts for keep
        // The STevent button shows for label 81 only when it has entries, while type(int) later
        // shows it for label 81 whatever the count.
        _bar.getStEvent().setVisible(SigT._cur._label == 81 && SigT.count() > 0);

        setManyReady(_pane1);

        // Deferred onto the event queue, so focus is asked for after the constructor has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _pane.requestFocus();
            }
        });
    }

    JPanel center() {
        final JPanel Result = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));

        final Font font = S.h() > 1200 ? E.Font12 : E.Font10Bold;

        // The list has no border and is 130% as wide as the time field, so a 200 px field gives
        // 260 px, and it is as tall as the panel.
        final JScrollPane scroll = new JScrollPane() {
            public Border getBorder() {
                return null;
            }

            // width extra for table
            public Dimension getPreferredSize() {
                final Dimension d = super.getPreferredSize();
                d.width = _bar.getTime().getWidth() * 130 / 100;
                d.height = Result.getHeight();
                return d;
            }
        };

        _table = new JTable(new T1()) {
            // works with setRowSelectionInterval() to allow clicking just one
            public void removeRowSelectionInterval(int x, int y) {
            }
        };
        // No header, one row at a time, whole rows only, and clicks do not take focus from the
        // pane.
        _table.setTableHeader(null);
        _table.setFont(font);
        _table.setShowGrid(false);
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.setCellSelectionEnabled(false);
        _table.setColumnSelectionAllowed(false);
        _table.setRowSelectionAllowed(true);
        _table.setRequestFocusEnabled(false);

        final FontMetrics fontM = _table.getFontMetrics(_table.getFont());
        final TableColumnModel model = _table.getColumnModel();
        // Renders counts right-aligned, black below 1 and red otherwise (0 is black, 3 is red);
        // other values use the default text.
        final DefaultTableCellRenderer colorRenderer = new DefaultTableCellRenderer() {
            public void setValue(Object o) {
                if (o instanceof Integer) {
                    final int val = (Integer) o;
                    setForeground(val < 1 ? Color.black : Color.red);
                    setText("" + val);
                }
                else
                    super.setValue(o);
            }
        };
        // Column widths are measured in the table font from S.strSet('m', 10) and S.strSet('m',
        // 7).
        model.getColumn(0).setPreferredWidth(fontM.stringWidth(S.strSet('m', 10)));
        model.getColumn(1).setPreferredWidth(fontM.stringWidth(S.strSet('m', 7)));
        model.getColumn(1).setCellRenderer(colorRenderer);
        colorRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        setType(type());  // select before the listener is added
        // Every selection change goes to type1(), which ignores the row that is already current.
        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                type1();
            }
        });

        scroll.setViewportView(_table);
        // Scrolls the list so that the row of the current type is in view.
        _table.scrollRectToVisible(_table.getCellRect(type(), 0, true));

        // Takes the width that is left: for a 1280 px container and a 260 px list that is 1280 -
        // 260 - 20 = 1000 px; the height is one less than the panel's.
        _pane = new SigP(this, _bar) {
            // width extra for scroll^^
            public Dimension getPreferredSize() {
                final Dimension d = super.getPreferredSize();
                d.width = H4JFrame._cont.getWidth() - scroll.getWidth() - 20;
                d.height = Result.getHeight() - 1;
                return d;
            }
        };

        Result.add(scroll);
        Result.add(_pane);

        return Result;
    }

    JPanel south() {
        final JPanel Result = new JPanel(new BorderLayout()) {
            public Dimension getPreferredSize() {
                final Dimension d = super.getPreferredSize();
                // The height is a share of the container, 62% when S.h() is at most 768 and 65%
                // otherwise; a 700 px container at 65% gives 455 px.
                final int pct = S.h() <= 768 ? 62 : 65;
                d.height = H4JFrame._cont.getHeight() * pct / 100;
                return d;
            }
        };
        // When the patient is locked, ExpB goes in as it is and test123() is skipped; otherwise it
        // is wrapped by Bar.addRel.
        if (Patient.patientSingleton.isLock())
            Result.add(_bar1 = new ExpB(this), BorderLayout.NORTH);
        else
            Result.add(Bar.addRel(_bar1 = new ExpB(this)), BorderLayout.NORTH);

        // The lower pane receives the inverse of expand(), which matches SigB.setExpand(); the
        // shared scrollbar sits on its east side.
        Result.add(_pane1 = new SxgP(this, _bar1, !expand()), BorderLayout.CENTER);
        Result.add(_scroll, BorderLayout.EAST);
        t.bar1().getHrStBoth().setVisible(expand());

        if (!Patient.patientSingleton.isLock()) {
            Bar.rel().test123();
        }

        return Result;
    }

    /**
     * Stores the choice, re-sorts the current SigT, then moves it back to the current offset in
     * the new order; it marks the upper pane for redraw and returns the value it stored.
     */
    int sort(int v) {
        _sort = v;
        SigT._cur.resort(_sort);
        SigT._cur.setInd(Off._cur._v, true);
        _pane.setOld();
        revalidate();
        return _sort;
    }

    /** initial set */
    static void init() {
        // All values come from the "h.Hist" section. The saved Type is an index into SigT.Types
        // that is mapped through its label to a row of SigT.T, and the last row is used when that
        // label has no SigT.
        final Sect s = Patient.patientSingleton.getSection("h.Hist");
        final int type = S.range(0, SigT.Types.length - 1, s.intValue("Type"));
        final SigT t = SigT.getLabel(SigT.Types[type]._label);
        _type = t == null ? SigT.T.length - 1 : SigT.t2ind(t);
        _exp = new Bool(s.booleanValue("Expand"));

        // Both values are read with Fake return behaviour and bounded through S.range; the
        // enhanced option then replaces the saved sort with 2.
        _sort = S.range(0, SigT.Sort1._last, s.intValue("Sort", Sect.EFieldReturnBehavior.Fake));
        _intr = S.range(10, 60, s.intValue("interval", Sect.EFieldReturnBehavior.Fake));

        _axis = s.color("Grid");
        _text = s.color("Text");
        _plot = s.color("Graph");

        if (Opt.optInstance.isEnhanced())
            _sort = 2;
    }

    @Override
    void scrollSet() {
        // Copies the lower pane's position into the scrollbar, except while _scroll.wasDrag()
        // reports a drag.
        if (!_scroll.wasDrag())
            _scroll.setVal(_pane1.cur());
    }

    @Override
    void scrolling(boolean drag, int val, Off off) {
        // A drag that stays inside the current Many group is ignored: with manyBeg 10, length 5
        // and cur 12, the values 13 and 14 (forward) and 10 and 11 (back) are dropped, while 15 or
        // 9 are taken. Outside Many mode, values at or above manyTotal() are dropped. Accepted
        // values pass through manyGetCur before they are applied.
        if (drag) {
            // dont allow jumping Many round
            if (_pane1.isMany()) {
                if (val > _pane1.cur() && val < _pane1.manyBeg() + _pane1.many().length || val < _pane1.cur() && val >= _pane1.manyBeg())
                    return;
            }
            else {
                if (val >= _pane1.manyTotal())
                    return;
            }
            val = _pane1.manyGetCur(val);
            _scroll.setVal(val);
            _pane1._cur = val;
            _pane1.setOld();
        }
        else {
            // A click pages the lower pane up or down, depending on whether the value fell below
            // the previous one, unless a drag was just made; either way the drag flag is then
            // cleared.
            if (!_scroll.wasDrag())
                _pane1.key(val < _scroll.getPrev() ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN, 0);

            _scroll.setDrag(false);
        }
    }

    /**
     * Table model with one row for each SigT.T entry: the type's text and an Integer count that
     * starts at 0.
     */
    class T1 extends AbstractTableModel {
        String _cols[] = {"Type", "Yaxis"};

        Object _data[][] = new Object[SigT.T.length][_cols.length];

        public int getColumnCount() {
            return _cols.length;
        }

        public String getColumnName(int c) {
            return "";
        }

        public Class<?> getColumnClass(int c) {
            // The class comes from row 0, so column 1 reports Integer and uses the colour
            // renderer.
            return getValueAt(0, c).getClass();
        }

        public int getRowCount() {
            return _data.length;
        }

        public Object getValueAt(int r, int c) {
            return _data[r][c];
        }

        public boolean isCellEditable(int r, int c) {
            return false;
        }

        T1() {
            for (int i = 0; i < _data.length; i++) {
                final Object d[] = _data[i];
                d[0] = SigT.T[i].text();
                d[1] = new Integer(0);
            }
        }

        public void setValueAt(Object v, int r, int c) {
            // Rows past the end are ignored.
            if (r < _data.length) {
                _data[r][c] = v;
                fireTableCellUpdated(r, c);
            }
        }
    }

    int type(int v) {
        // _type is set first, so setType() further down finds the row already selected when
        // type1() is the caller, and nothing fires again. Switching resets both panes to the new
        // SigT, with the lower pane moved to SigT._sortInd.
        _type = v;
        SigT.setT(SigT.T[_type], _sort);
        SigT._cur.setHome();
        _pane.setOld();
        _scroll.setMaximum(SigT.count());
        _pane1._cur = SigT._sortInd;
        _pane1._wasRel = false;
        _pane1.setOld();
        if (!Patient.patientSingleton.isLock()) {
            Bar.rel().test123();
        }
        setType(_type);
        // The keep control is hidden for label 83, and STevent shows only for label 81.
        if (_bar.getKeep() != null)
            _bar.getKeep().setVisible(SigT._cur._label != 83);
        _bar.getStEvent().setVisible(SigT._cur._label == 81);
        return _type;
    }

    void type1() {
        final int sel = _table.getSelectedRow();
        // No selection (-1) and the current row are ignored; otherwise undo on Bar.rel() is
        // disabled if it exists, the type is switched, and the sort combo's run/tod text is
        // refreshed.
        if (sel > -1 && sel != type()) {
            if (Bar.rel() != null)
                Bar.rel().undoEnable(false);
            type(sel);
            _bar.sortRunTod();
        }
    }

    void setType(int row) {
        // Returns early while center() has not yet built the table.
        if (_table == null) return;
        // skip reselecting the current row
        if (row > -1 && row < _table.getRowCount() && row != _table.getSelectedRow())
            _table.setRowSelectionInterval(row, row);
    }

    /**
     * A missing table and out-of-range rows are ignored.
     */
    void setTypeCount(int row, int value) {
        if (_table != null && row > -1 && row < _table.getRowCount())
            _table.setValueAt(new Integer(value), row, 1);
    }

    void keep() {
        // Only the first row with label 83 is counted: SigT._counts[83] is increased and shown
        // there, then Strip is re-sorted; the lower pane is marked for redraw even when no row
        // matches.
        for (int i = 0; i < SigT.T.length; i++) {
            if (SigT.T[i]._label == 83) {
                setTypeCount(i, ++SigT._counts[83]);
                Strip.t.sortTime();
                break;
            }
        }
        _pane1.setOld();
    }
}
