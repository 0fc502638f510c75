package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

/** Change status on all copy errors */
public class CP
{
   private static final Logger   logger     = Logger.getLogger(CP.class
                                               .getName());
   /** Returned to represent failed copyy. */
   public static final String    FailedStr  = "\n\n"
                                               + Symbol.Err_CopyFailed.getText();
   /** Text displaying current skip sector */
   public static final String    SkipStr    = Symbol.Text_CpSkip.getText();

   /** Enumeration Warn when copy fails */
   public static final OnErr     Warn       = new OnErr(0);
   /** Enumeration Error when copy fails */
   public static final OnErr     Fatal      = new OnErr(1);
   /** Enumeration none when copy fails */
   public static final OnErr     None       = new OnErr(2);

   /** No error occurred */
   public static final int       ErrNone        = 0;
   /** Source file not found */
   public static final int       ErrSrcNotFound = 1;
   /** Can't write over an existing file */
   public static final int       ErrDstReadOnly = 2;
   /** Unable to open On copy */
   public static final int       ErrOpen        = 3;
   /** IOException reading copy */
   public static final int       ErrIoRead      = 4;
   /** IOException writing copy */
   public static final int       ErrIoWrite     = 5;
   /** General IO exception */
   public static final int       ErrIo          = 6;

   /**
    * Derived from onErr and passed to S.fErr: None gives 0, Fatal 1, Warn 2, and any other value,
    * null included, gives 1.
    */
   final int                     _intErr;

   final OnErr                   _onErr;
   final File                    _src;
   final File                    _dst;
   final FileInputStream         _in;
   final FileOutputStream        _out;
   private JLabel                _label;
   private JDialog               _working;
   private long                  _total;
   private long                  _totalPrev;
   private byte[]                _buf;
   private int                   _status;
   private int                   _tCnt;
   private String                _errMsg  = "";
   private boolean               _done;
   private boolean               _inClose;
   private boolean               _outClose;
   private int                   _skipCnt;
   private int                   _tryCnt;

   /**
    * Gets the total number of bytes written.
    * 
    */
   public long total()
   {
      return _total;
   }

   /**
    * True when copy operation is complete.
    * 
    */
   public boolean done()
   {
      return _done;

   }

   /**
    * Returns accumulated error string.
    * 
    */
   public String errMsg()
   {
      return _errMsg;
   }

   /**
    * Sets done.
    * 
    */
   public void setDone()
   {
      _done = true;
   }

   /**
    * Returns the internal skip counter. This counter is set to the skipCnt
    * parameter given in cpSkip(). A run of this many zero bytes ends the copy,
    * and after a read error this many bytes are skipped.
    * 
    */
   public int getSkipCnt()
   {
      return _skipCnt;
   }

   /**
    * Returns the internal tryCnt counter. This counter is set to the tryCnt
    * parameter given in cpSkip(). It is the number of times reading is
    * resumed after a read error before the copy fails. A tryCnt of 0 just
    * aborts the copy as a failed copy.
    * 
    */
   public int getTryCnt()
   {
      return _tryCnt;
   }

   /**
    * Sets the internal skipCnt value.
    * 
    */
   public void setSkipCnt(final int skipCnt)
   {
      _skipCnt = skipCnt;
   }

   /**
    * Sets the internal tryCnt value.
    * 
    */
   public void setTryCnt(final int tryCnt)
   {
      _tryCnt = tryCnt;
   }

   /**
    * Copy source file to destination file. Errors are reported according to
    * onErr and can also be read by looking at status and errMsg.
    * 
    * @param src
    *           Source path.
    * @param dst
    *           Destination path.
    * @param onErr
    *           Action to take if copy fails.
    * @return int status value of copy operation. CP#ErrNone if copy succeeded.
    * @see CP#cpSkip(File, File, int, int, OnErr)
    */
   public static int cp(final String src, final String dst, final OnErr onErr)
   {
      return cpSkip(src, dst, 0, 0, onErr);
   }

   /**
    * 
    * <p>
    * This static function normalizes the src and dst file names and delegates
    * to the File.
    * </p>
    */
   public static int cpSkip(final String src, final String dst,
      final int skipCnt, final int tryCnt, final OnErr onErr)
   {

      return cpSkip(new File(S.normalizePathSeparators(src)),
         new File(S.normalizePathSeparators(dst)), skipCnt, tryCnt, onErr);
   }

   /**
    * 
    * <p>
    * This static function constructs a CP object, sets the skipCnt and tryCnt
    * counters and the runs the CP copy. The returned status is whatever the CP
    * run method returned.
    * </p>
    */
   public static int cpSkip(final File src, final File dst, final int skipCnt,
      final int tryCnt, final OnErr onErr)
   {
      final CP copy = new CP(src, dst, onErr);
      copy.setSkipCnt(skipCnt);
      copy.setTryCnt(tryCnt);
      final int Result = copy.run();
      return Result;
   }

   /**
    * Convenience function.
    * 
    */
   public CP(final String src, final String dst, final OnErr onErr)
   {
      this(new File(S.normalizePathSeparators(src)), new File(S
         .normalizePathSeparators(dst)), onErr);
   }

   /**
    * Constructor. Validates the files and opens them for copying.
    * 
    */
   public CP(File src, File dst, final OnErr onErr)
   {
      if (logger.isLoggable(Level.FINE))
      { logger.fine("CP(src=" + src + ", dst=" + dst + ")"); }
      FileInputStream in = null;
      FileOutputStream out = null;
      if (!src.isFile())
      {
         if (logger.isLoggable(Level.FINER))
         { logger.finer("src(" + src + ") not found"); }
         _status = ErrSrcNotFound;
         _errMsg = S.fileNotFoundStr(src.getAbsolutePath());

      }
      else
      {
         if (dst.isDirectory())
         {
            // A directory destination gets the source file name appended, so copying a.txt to dir
            // writes dir/a.txt.
            dst = new File(S.normalizePathSeparators(dst.getAbsolutePath()
               + "/" + src.getName()));
         }
         if (dst.isFile())
         {
            if (!dst.canWrite())
            {
               // An unwritable destination is deleted first; ErrDstReadOnly is reported only if
               // the file is still there afterwards.
               dst.delete();
               if (dst.isFile())
               {
                  if (logger.isLoggable(Level.FINER))
                  { logger.finer("dst(" + dst + ") read only"); }
                  _status = ErrDstReadOnly;
                  _errMsg = Symbol.Err_FileReadOnly.getText()
                     + dst.getAbsolutePath();
               }
            }
         }
         else
         {
            final File parent = dst.getParentFile();
            // Missing parent directories are created so the output stream can be opened below.
            if (parent != null && !parent.isDirectory())
            { parent.mkdirs(); }
         }
      }
      // Opening is attempted only when validation passed; any exception while opening either
      // stream becomes ErrOpen.
      if (_status == ErrNone)
      {
         try
         {
            in = new FileInputStream(src);
            out = S.fos(dst.getPath());
         }
         catch (final Exception e)
         {
            _errMsg = e.toString();
            _status = ErrOpen;
            if (logger.isLoggable(Level.FINER))
            { logger.log(Level.FINER, "Error opening " + src, e); }
         }
      }
      // Final fields are assigned on every path, so _in and _out are null when opening failed.
      _onErr = onErr;
      _src = src;
      _dst = dst;
      _in = in;
      _out = out;
      if (_onErr == None)
      {
         _intErr = 0;
      }
      else if (_onErr == Fatal)
      {
         _intErr = 1;
      }
      else if (_onErr == Warn)
      {
         _intErr = 2;
      }
      else
      {
         _intErr = 1;
      }

      // A failed constructor marks the copy done, so run() and run1() return this status without
      // reading.
      if (_status != ErrNone)
      {
         _done = true;
         S.fErr(_intErr, _errMsg);
      }
      else
      {
         _buf = LEio.buf();
         testIsWorking();
      }
   }

   private void testIsWorking()
   {
      _working = S.workingDlg();
      // The dialog may be null, and then no progress label exists; the first content component is
      // expected to be a JPanel.
      if (_status == CP.ErrNone && _working != null)
      {
         final JPanel panel = (JPanel) _working.getContentPane()
            .getComponent(0);
         final String buf = _src.getAbsolutePath() + " ->"
            + _dst.getAbsolutePath();
         _label = S.msg2label(_working);
         panel.add(new JLabel(buf));
         _working.setVisible(false);
         S.centerWinRowCol(_working, 4, Math.max(buf.length() + 10, 20));
         _working.setVisible(true);
         final Rectangle r = _working.getBounds();
         // Painted immediately rather than queued so the paths show before copying starts.
         panel.paintImmediately(0, 0, r.width, r.height);
      }
   }

   /**
    * <p>
    * Run copy operation of entire file with no interruptions.
    * </p>
    * 
    */
   public int run()
   {
      if (_done)
         return _status;
      int len = 0;
      try
      {
         while (!_done)
         {
            int tCnt = 0;
            // Up to _tryCnt + 1 read attempts per buffer; a successful read leaves through the
            // break below.
            while (!_done && tCnt <= _tryCnt)
            {
               try
               {
                  len = _in.read(_buf);
                  // End of stream gives -1, which ends the copy.
                  _done = len < 1;
                  // A run of _skipCnt zeros ends the copy and cuts len at the last zero. With
                  // _skipCnt 3 and bytes 5,0,0,0, len becomes 3, so 5,0,0 is written. The count
                  // restarts with each buffer, so a run split across two reads is not detected.
                  if (_skipCnt > 0)
                  {
                     int zeros = 0;
                     for (int i = 0; i < len; i++)
                     {
                        if (_buf[i] == 0)
                        {
                           if (++zeros >= _skipCnt)
                           {
                              _done = true;
                              len = i;
                              break;
                           }
                        }
                        else
                        {
                           zeros = 0;
                        }
                     }
                  }
               }
               catch (Exception e)
               {
                  logger.log(Level.FINER, "Exception found while skipping", e);
                  // Each failed read skips _skipCnt bytes and retries. A failing skip still uses
                  // up a try. With _tryCnt 0 the first read error fails the copy.
                  if (tCnt < _tryCnt)
                  {
                     try
                     {
                        label1(tCnt);
                        _in.skip(_skipCnt);
                     }
                     catch (Exception e1)
                     {
                        logger.log(Level.FINE, "Exception found", e1);
                        S.debug(e1.toString());
                     }
                     tCnt++;
                     continue;
                  }
                  logger.log(Level.FINE, "Returning IO error");
                  return err(e.toString(), ErrIoRead);
               }
               break;
            }
            try
            {
               // len is -1 at end of stream, so nothing is written then.
               if (len > 0)
               {
                  _out.write(_buf, 0, len);
               }
            }
            catch (Exception e)
            {
               return err(e.toString(), ErrIoWrite);
            }
            if (len > 0)
               _total += len;
            label2();
         }
         return _status;
      }
      finally
      {
         // Both files are closed on every exit. If closing throws, this return replaces the value
         // returned above.
         try
         {
            closeBoth();
         }
         catch (Exception e)
         {
            if (logger.isLoggable(Level.WARNING))
               logger.log(Level.WARNING, "Error closing file", e);
            return err(e.toString(), ErrIo);
         }
      }
   }

   private void closeBoth() throws Exception
   {
      // The flags are set before close, so a close that throws is not tried again by later calls.
      if (_in != null && !_inClose)
      {
         _inClose = true;
         _in.close();
      }
      if (_out != null && !_outClose)
      {
         _outClose = true;
         _out.close();
      }
   }

   /**
    * Copies a single buffer.
    * 
    */
   public int run1()
   {
      // One buffer per call. The caller repeats until done().
      if (_done)
         return _status;
      int len = 0;
      try
      {
         len = _in.read(_buf);
         // A good read resets the status and the error count, so only consecutive read errors add
         // up.
         _status = ErrNone;
         _tCnt = 0;
         _done = len < 1;
      }
      catch (Exception e)
      {
         _errMsg = e.toString();
         _status = ErrIoRead;
         // The count is incremented before the test, so with _tryCnt 3 the first two consecutive
         // errors are retried and the third fails. A retried call returns ErrIoRead while the copy
         // is not yet done.
         if (++_tCnt < _tryCnt)
         {
            try
            {
               label1(_tCnt);
               _in.skip(_skipCnt);
            }
            catch (Exception e1)
            {
               _errMsg = e1.toString();
            }
            return _status;
         }
         return err(e.toString(), ErrIoRead);
      }
      if (!_done && _skipCnt > 0)
      {
         len = testDone(_buf, len);
      }
      if (len > 0)
      {
         // Unlike run(), the total and label are updated before the write.
         _total += len;
         label2();
         try
         {
            _out.write(_buf, 0, len);
         }
         catch (Exception e)
         {
            return err(e.toString(), ErrIoWrite);
         }
      }
      // There is no finally here, so the files are closed once the copy is done.
      if (_done)
      {
         try
         {
            closeBoth();
         }
         catch (Exception e)
         {
            return err(e.toString(), ErrIo);
         }
      }

      return _status;
   }

   /**
    * Shortens len at a zero run the same way run() does, then lets myTestDone cut it further. A
    * result of 0 also ends the copy.
    */
   private int testDone(byte buf[], int len)
   {
      int zeros = 0;
      boolean zeroRun = false;
      for (int i = 0; i < len; i++)
      {
         if (_buf[i] == 0)
         {
            if (++zeros >= _skipCnt)
            {
               zeroRun = true;
               len = i;
               break;
            }
         }
         else
         {
            zeros = 0;
         }
      }
      // the part before a zero run goes through myTestDone too, which a subclass may skip once done
      if (0 == (len = myTestDone(buf, len)) || zeroRun)
      {
         _done = true;
      }
      return len;
   }

   /**
    * For extended classes.
    * 
    * @return len Always returns the len value passed in.
    */
   public int myTestDone(byte buf[], int len)
   {
      return len;
   }

   /**
    * <p>
    * Stop in progress copy operation and close both files.
    * </p>
    * 
    * @param rmOut
    *           Remove accumulated output stream.
    */
   public void stop(final boolean rmOut)
   {
      try
      {
         closeBoth();
      }
      catch (Exception e)
      {
      }
      // Deletion is tried up to five times with S.sleep(1000) between attempts, ending at the
      // first success.
      if (rmOut)
      {
         for (int i = 0; i < 5; i++)
         {
            _dst.delete();
            if (!_dst.isFile())
            { return; }
            else
            {
               S.sleep(1000);
            }
         }
      }
   }

   private int err(final String msg, final int status)
   {
      // The status argument appears only in the message text; every caller gets ErrIoRead stored
      // and returned.
      _errMsg = msg + " " + FailedStr + " (" + status + ")";
      _status = ErrIoRead;
      _done = true;
      try
      {
         closeBoth();
      }
      catch (Exception e)
      {
      }
      S.fErr(_intErr, _errMsg);
      return _status;
   }

   private void label1(final int tryCnt)
   {
      // Shows the bytes skipped so far: with tryCnt 1 and _skipCnt 512 it reads 1024. _errMsg is
      // set even without a label.
      _errMsg = SkipStr + ((tryCnt + 1) * _skipCnt);
      if (_label == null)
      { return; }
      _label.setText(_errMsg);
      RepaintManager.currentManager(_working).paintDirtyRegions();
   }

   /**
    * Stringify total bytes.
    * 
    */
   public static String total2str(final long total)
   {
      final String Result;
      // Below one million the value is whole thousands, truncated: 999999 gives 999K and 500 gives
      // 0K. From one million, 2500000 becomes 2.5 before formatting.
      if (total < 1000000)
      {
         Result = Long.toString(total / 1000) + "K";
      }
      else
      {
         final float val = total / 1000000.0f;
         Result = S.dtoa(val, 2, 5) + "M";
      }
      return Result;
   }

   private void label2()
   {
      if (_label == null)
      { return; }
      // Refreshes on the first call and then only after more than 250000 further bytes.
      if (_totalPrev == 0 || _total - _totalPrev > 250000)
      {
         _totalPrev = _total;
         _label.setText(total2str(_total));
         RepaintManager.currentManager(_working).paintDirtyRegions();
      }
   }

   /** Copy exception reporting enumerated type */
   public static final class OnErr
   {
      /**
       * CP compares instances by identity, not by this value. The private constructor limits them
       * to Warn, Fatal and None.
       */
      final short _enumValue;

      private OnErr(final int enumValue)
      {
         _enumValue = (short) enumValue;
      }
   }
}
