package com.prinodex.share;

/*
 * Report that a CancelableTask was canceled by the user
 */
public class TaskCanceledException extends Exception {
    /**
     * Checked, so callers of a cancelable task must handle or declare it.
     */
    public TaskCanceledException(String message){
        super(message);
    }
}
