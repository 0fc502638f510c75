package com.prinodex.share;

public interface NMDataControl {
    /**
     * Saves self into the key
     */
    void saveTo(Key key);
    /**
     * Reads data from a key into itself
     */
    void readFrom(Key key);
}
