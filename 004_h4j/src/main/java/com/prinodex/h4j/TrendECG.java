/*
 * ECG strip for the trend window that follows the shared cursor Off._cur: each cursor change marks
 * it old and invalidates it, and paintImpl redraws only when old.
 */
package com.prinodex.h4j;

import com.prinodex.share.Off;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Observable;
import java.util.Observer;

public class TrendECG extends Ecg implements Observer{

	public TrendECG(Mdi parent){
		super(parent);
		Off._cur.addObserver(this);
	}

	@Override
	public void paintImpl(Graphics2D g2){
		if(old()) draw();
		drawClip();

	}

	@Override
	public Dimension getPreferredSize(){
		return new Dimension(200,200);
	}

	@Override
	public void update(Observable o, Object arg) {
		setOld();
		invalidate();
	}

	@Override
	protected int getTimeSampleCount(){
		return 180;
	}
}
