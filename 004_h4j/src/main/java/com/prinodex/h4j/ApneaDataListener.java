package com.prinodex.h4j;

/**
 * 
 * This is the apnea data listener.  Basically there are two uses.  One is to
 * determine if the apnea file needs to be recompiled.
 * The other is to listen and redisplay the apnea graph.
 * 
 */

public interface ApneaDataListener
{
    /**
     * The up to date status has changed.  When this goes not up-to-date then we want to
     * start recompiling the apnea file.
     */
    public void upToDateStatusChanged();
}
