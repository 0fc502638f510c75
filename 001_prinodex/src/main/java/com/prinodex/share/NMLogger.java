/*
 * Thin wrapper over java.util.logging. Each instance holds a Logger named after the given class
 * and maps detail, debug and trace to FINE, FINER and FINEST, with info, warning and severe at the
 * levels of the same name. Every message becomes an OurLogRecord, which walks the current stack so
 * the record names the class and method that called the wrapper rather than the wrapper itself.
 * The is* checks let callers skip building messages and records when a level is off.
 */
package com.prinodex.share;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Simple logger abstraction
 */
public class NMLogger {
    Logger javaLogger;
    
    /**
     * Builds a new wrapper on each call, while Logger.getLogger shares the underlying Logger by
     * name.
     */
    public static NMLogger getLogger(Class clazz) {
        return new NMLogger(clazz);
    }
    public NMLogger(Class clazz) {
        javaLogger = Logger.getLogger(clazz.getName());
    }
    
    public void entering(String method) {
        // Checking first avoids the string concatenation and the stack walk when FINEST is off.
        if (isTrace()) {
            trace("Entering '" + method + "'");
        }
    }
    public void exiting(String method) {
        if (isTrace()) {
            trace("Exiting '" + method + "'");
        }
    }
    public boolean isDetail() {
        return isLoggable(Level.FINE);
    }
    public void detail(String msg) {
        // constructor inspects the stack so the calling class and method are recorded
        LogRecord lr = new OurLogRecord(Level.FINE, msg);
        javaLogger.log(lr);
    }

    public boolean isDebug() {
        return isLoggable(Level.FINER);
    }
    public void debug(String msg) {
        LogRecord lr = new OurLogRecord(Level.FINER, msg);
        javaLogger.log(lr);
    }

    public boolean isTrace() {
        return isLoggable(Level.FINEST);
    }
    public void trace(String msg) {
        LogRecord lr = new OurLogRecord(Level.FINEST, msg);
        javaLogger.log(lr);
    }

    public boolean isInfo() {
        return isLoggable(Level.INFO);
    }
    public void info(String msg) {
        LogRecord lr = new OurLogRecord(Level.INFO, msg);
        javaLogger.log(lr);
    }
    public void severe(String msg) {
        LogRecord lr = new OurLogRecord(Level.SEVERE, msg);
        javaLogger.log(lr);
    }
    public void warning(String msg) {
        LogRecord lr = new OurLogRecord(Level.WARNING, msg);
        javaLogger.log(lr);
    }
    /*
     * Methods to log errors with Exception info 
     */
    
    public void info(String msg, Exception e) {
        LogRecord lr = new OurLogRecord(Level.INFO, msg, e);
        javaLogger.log(lr);
    }
    public void severe(String msg, Exception e) {
        LogRecord lr = new OurLogRecord(Level.SEVERE, msg, e);
        javaLogger.log(lr);
    }
    public void warning(String msg, Exception e) {
        LogRecord lr = new OurLogRecord(Level.WARNING, msg, e);
        javaLogger.log(lr);
    }
    /**
     * Same as detail
     */
    public void fine(String msg) {
        LogRecord lr = new OurLogRecord(Level.FINE, msg);
        javaLogger.log(lr);
    }
    /**
     * Same as debug
     */
    public void finer(String msg) {
        LogRecord lr = new OurLogRecord(Level.FINER, msg);
        javaLogger.log(lr);
    }
    /**
     * Same as trace
     */
    public void finest(String msg) {
        LogRecord lr = new OurLogRecord(Level.FINEST, msg);
        javaLogger.log(lr);
    }
    public boolean isLoggable(Level level) {
        return javaLogger.isLoggable(level);
    }
    
     /**
      * Inner class, so its frames carry the outer name plus a '$' suffix and are never taken for
      * the wrapper's own frames.
      */
     class OurLogRecord extends LogRecord {
        public OurLogRecord(Level level, String msg) {
            super(level, msg);
            inferCaller();
        }
        public OurLogRecord(Level level, String msg, Throwable e) {
            this(level, msg);
            setThrown(e);
        }
        /**
         * Example stack: inferCaller and the OurLogRecord constructors come first, then
         * NMLogger.debug, then the caller's method. The first loop skips up to NMLogger.debug, and
         * the second moves past every NMLogger frame and records the caller's class and method
         * name.
         */
        private void inferCaller() {
            String loggerClassName = NMLogger.class.getName();
            
            // Get the stack trace.
            StackTraceElement stack[] = (new Throwable()).getStackTrace();
            int ix = 0;
            while (ix < stack.length) {
                StackTraceElement frame = stack[ix];
                String cname = frame.getClassName();
                // Matches only the exact outer class name, so the OurLogRecord frames before it
                // are passed over.
                if (cname.equals(loggerClassName)) {
                    break;
                }
                ix++;
            }
            // Now search for the first frame past the logger class.
            while (ix < stack.length) {
                StackTraceElement frame = stack[ix];
                String cname = frame.getClassName();
                // Several wrapper frames can sit together; entering calls trace, for example, so
                // two NMLogger frames are skipped before the caller is reached.
                if (!cname.equals(loggerClassName)) {
                    // We've found the relevant frame.
                    setSourceClassName(cname);
                    setSourceMethodName(frame.getMethodName());
                    return;
                }
                ix++;
            }
            // We haven't found a suitable frame, so just punt.  This is OK
            // as we are only committed to making a "best effort" here.
        }
    }
}
