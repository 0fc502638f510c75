/*
 * Places a container's components on a grid of cells, each by a comma-separated coordinate string
 * given when it is added. Strings and components live in parallel lists kept in step by index.
 * layoutContainer splits the container's current size into cells and turns each string into
 * column, row, width and height in cells, then into pixel bounds.
 */
package com.prinodex.share;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Grid implements LayoutManager {

	List<String> _vCoord = new ArrayList<String>();
	List<Component> _vComp = new ArrayList<Component>();
	final boolean _tab;
	final float _iRows, _iCols;
	final int _winW, _winH;

	/**
	 * constructor
	 * 
	 * @param iCols
	 *            - cell columns count
	 * @param iRows
	 *            - cell rows count
	 */
	public Grid(float iCols, float iRows) {
		this(iCols, iRows, 0, 0); // off window mask
	}

	public Grid(float iCols, float iRows, int winW, int winH) {
		_winW = winW;
		_winH = winH; // window mask
		_iCols = Math.max(1, iCols); // columns count
		// A negative row count switches to table mode, where layout uses one-pixel rows and a
		// column width from S.labelWidthEM().
		_iRows = iRows < 0 ? -1 : Math.max(1, iRows); // <0 - table of strings with aligned columns
		_tab = iRows < 0;
	}

	/**
	 * add component with cell coordinates
	 * 
	 * @param sCoordinates
	 *            like "x,y" where x=1.._iCols,y=0.._iRows
	 * @param comp
	 *            component
	 */

	@Override
	public void addLayoutComponent(String sCoordinates, Component comp) {
		_vCoord.add(sCoordinates);
		_vComp.add(comp);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		int iCount = _vComp.indexOf(comp);
		if (iCount != -1) {
			_vCoord.remove(iCount);
			_vComp.remove(iCount);
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		int iMaxHeight = 0;
		int iMaxWidth = 0;
		int iNumComponents = _vComp.size();
		for (int iCount = 0; iCount < iNumComponents; iCount++) {
			Component comp = _vComp.get(iCount);
			Dimension d = comp.getPreferredSize();
			if (d.width > iMaxWidth) iMaxWidth = d.width;
			if (d.height > iMaxHeight) iMaxHeight = d.height;
		}
		iMaxHeight = (int) (iMaxHeight * _iRows);
		iMaxWidth = (int) (iMaxWidth * _iCols);
		Dimension result = new Dimension(iMaxWidth, iMaxHeight);
		return result;
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return preferredLayoutSize(target);
	}

	// x1,y1,x2,y2
	@Override
	public void layoutContainer(Container target) {
		int iNumComponents = _vComp.size();
		int prefP = 0;
		Dimension d = target.getSize();
		// Declared outside the loop, so any coordinate a string leaves unset keeps the previous
		// component's value, and a '+' or '-' token offsets that value.
		final float val[] = new float[4]; // x1,y1,x2,y2
		float cellW = d.width / _iCols, cellH = d.height / _iRows;
		if (_tab) {
			cellH = 1;
			cellW = S.labelWidthEM();
		}
		for (int iCount = 0; iCount < iNumComponents; iCount++) {
			boolean wasComma = true; // first value set as 1,2,3,4 not 0,1,2,3
			boolean wasE = false; // last row more than 7000
			int pref = 0;
			Component comp = _vComp.get(iCount);
			Dimension pf = comp.getPreferredSize();
			StringTokenizer st = new StringTokenizer(_vCoord.get(iCount).toString(), ",", true);
			float y1 = 0, x2 = pf.width, y2 = pf.height;
			int iv = 0; // coordinates index (x1,y1,x2,y2)
			// example " -6000 , - 100 , 8000 ; "
			while (st.hasMoreElements()) {
				String token = st.nextToken().trim();
				if (token.equals(",")) {
					// A comma right after a value undoes the increment below, so '2,3' fills slots
					// 0 and 1, while ',,' skips a slot.
					if (!wasComma) iv--; // table bug fix: empty field or no ","
					wasComma = true;
				} else {
					wasComma = false;
					if (token.equals("x") || token.length() < 1) {
					} else if (token.equals("p")) {
						// A trailing 'p' keeps the preferred height (bit 2); a 'p' followed by
						// more tokens keeps the preferred width (bit 1).
						pref |= st.hasMoreElements() ? 1 : 2;
						prefP = pref;
					} else if (token.charAt(0) == '+') {
						val[iv] += Float.parseFloat(token.substring(1));
					} else if (token.charAt(0) == '-') {
						float v = Float.parseFloat(token.substring(1));
						if (v > 7000 && iv == 1) {
							wasE = true;
							// With cellH 20, '-8000' in the row slot gives y1 = height minus
							// 1000/20, which is 50 pixels above the bottom.
							val[iv] = y1 = d.height - (9000 - v) / cellH;
						} else
							val[iv] -= v;
					} else val[iv] = Float.parseFloat(token);
				}
				iv++;
			}
			if (pref == 0) {
				// Without 'p', a short string inherits the previous flags; four coordinates clear
				// them for later components.
				if (iv > 3) prefP = 0; // set off preferred on 4-coordinate
				else pref = prefP;
			}
			// Columns count from 1 and rows from 0: a 400x300 container with 4 columns, 10 rows
			// and '2,3,2,1' gives bounds 100,90,200,30.
			float x1 = (cellW * (val[0] - 1));
			x1 = Math.max(x1, 0);
			y1 = wasE ? y1 : (cellH * (val[1] - 0));
			y1 = Math.max(y1, 0);
			y1 = Math.round(y1);
			if ((pref & 1) == 0) x2 = Math.min(cellW * val[2], d.width - x1);
			if ((pref & 2) == 0) y2 = Math.min(cellH * val[3], d.height - y1);
			if (comp instanceof MTextArea) {
				final MTextArea ta = (MTextArea) comp;
				y2 = ta.getRows() * ta.getRowH();
			}
			comp.setBounds((int) x1, (int) y1, (int) x2, (int) y2);
		}
	}
}
