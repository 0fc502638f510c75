package com.prinodex.share;

import java.io.IOException;

/**
 * Handler for errors received during processing
 */
public interface ErrorMessageHandler
{
    /**
     * Pass a fatal error message to the listener.
     * General practice is for the listener to display a dialog box with the
     * message and a "Close" button. At this time, nothing is written to any
     * logs.
     * @param e IOException that caused the error, or null if no IO is the source
     *
     * @param message Error to be displayed to the user
     */
    public void fatal(IOException e, String message);

    /**
     * Pass a fatal error message to the listener and provide additional exit details.
     * General practice is for the listener to display a dialog box with the
     * message and a "Close" button. At this time, nothing is written to any
     * logs.
     * @param dialogTitle A title for the dialog
     *
     * @param message Error to be displayed to the user
     * @param moreDetails More details about the fatal error
     */
    public void fatal(String dialogTitle, String message, Exception moreDetails);

    /**
     * Warn the user about some condition on half-failure that the user may wish to know.
     * General practice is to log this message or ignore it.
     * @param message Message to display
     */
    public void warning(String message);

}
