/*
 * Lazily created single instance that holds trend-window settings and tells registered observers
 * when they change. Each setter stores its value, marks the object changed and passes the matching
 * Variable constant to notifyObservers, so an observer can tell which setting moved.
 * setTrendWindowType notifies only when the new value differs from the stored one; the other
 * setters notify on every call, even with an equal value. Window hours start at 24, while the
 * other fields keep Java defaults (0 or null) until set.
 */
package com.prinodex.h4j;

import java.util.Observable;

public class Globals extends Observable {
	/**
	 * These are the possible globals variables that can be set and listened for
	 *
	 */
	enum Variable {TrendWindowType, TrendWindowHours, TrendTimeEndLocation, TrendWindowWidth, setTrendBeginningOffset};

	private static Globals instance = null;

	private TrendWindow.Type TrendWindowType;
	private int trendTimeEndLocation;
	private int trendWindowWidth;
	private int TrendBeginningOffset;

	public static Globals getInstance() {
		// The first call creates the instance; every later call returns that same object.
		if (null == instance) {
			instance = new Globals();
		}
		return instance;
	}
	private int TrendWindowHours = 24;

	public TrendWindow.Type getTrendWindowType() {
		return TrendWindowType;
	}

	public void setTrendWindowType(TrendWindow.Type trendWindowType) {
		if (trendWindowType != TrendWindowType) {
			this.TrendWindowType = trendWindowType;
			// setChanged must come first, otherwise notifyObservers sends nothing.
			setChanged();
			notifyObservers(Variable.TrendWindowType);
		}
	}

	public void setTrendTimeEndLocation(int end) {
		this.trendTimeEndLocation = end;
		setChanged();
		notifyObservers(Variable.TrendTimeEndLocation);
	}
	public int getTrendTimeEndLocation() {
		return trendTimeEndLocation;
	}


	public int getTrendWindowWidth() {
		return trendWindowWidth;
	}

	public void setTrendWindowWidth(int trendWindowWidth) {
		this.trendWindowWidth = trendWindowWidth;
		setChanged();
		notifyObservers(Variable.TrendWindowWidth);
	}

	public int getTrendBeginningOffset() {
		return TrendBeginningOffset;
	}

	public void setTrendBeginningOffset(int setTrendBeginningOffset) {
		TrendBeginningOffset = setTrendBeginningOffset;
		setChanged();
		notifyObservers(Variable.setTrendBeginningOffset);
	}

	public void setTrendWindowHours(int selectedItem) {
		this.TrendWindowHours = selectedItem;
		setChanged();
		notifyObservers(Variable.TrendWindowHours);
	}

	public int getTrendWindowHours() {
		return TrendWindowHours;
	}

}
