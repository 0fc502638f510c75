/*
 * Reads the header of an SD recording file and writes its text to a cleric file in a given
 * directory. The header is one 512-byte block of clear text followed by three 512-byte payload
 * blocks. The file-reading decrypt360 parses these blocks and stores the outcome in the shared
 * _is360 flag that is360 reports. The block-level overload checks the block types and writes the
 * clear text. It then concatenates the payloads and decrypts them when the first payload block
 * asks for it. Finally it copies the patient id from the Pat.0 section into section zero.
 */
package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.LEin;
import com.prinodex.share.LEout;
import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.io.IOException;

final class R3
{ static final String ClericFn = "cleric.dat";
  static final String
    F_IdNoPat = "IdNo"
  , F_IdNo = "patient_id"
  , F_RecNo     = "serial_number"
  , F_RecVer    = "Recorder_version"
  , F_Reg       = "registration_no"
  , F_TimeBeg   = "start_time"
  , S_Pat0      = "Pat.0"
  ;
  
  /**
   * Key bytes handed to Nms.bfInit before each payload decryption.
   */
  static final byte[] _pass = "RECORDER_KEY_PLACEHOLDER".getBytes();

  /**
   * Reflects only the latest file-reading call, and is false after any failure.
   */
  private static boolean _is360;

  static boolean is360() { return _is360; }

  // R3 SD format structs
  // using signed rather than unsigned
  static class RecSD0
    { static final int Length = 512;
      static final int Type = 32;
      static final int Block1 = 41;
      /**
       * Fields are read in declaration order: 4+1+502+1+4 = 512 bytes, so the buffer is Length
       * minus the 10 bytes of the other fields.
       */
      int    _length;
      byte   _blockType;
      byte[] _buf = new byte[Length - 10];
      byte   _blockNo;
      int    _chksum;
      void read(LEin in) throws IOException
        { _length = in.readInt();
          _blockType = in.readByte();
          in.read(_buf);
          _blockNo = in.readByte();
          _chksum = in.readInt();
        }
    }

  static class RecSD1
    { static final int Length = 512;
      static final int Type = 41;
      static final int EncryptNone = 0;
      static final int EncryptBF = 1;
      /**
       * Layout 4+1+436+2+1+63+1+4 = 512 bytes; _bufLen tells how much of _buf holds payload.
       */
      int    _length;
      byte   _blockType;
      byte[] _buf = new byte[Length - 76];
      short  _bufLen;
      byte   _encrypt;
      byte[] _pad = new byte[63];
      byte   _blockNo;
      int    _chksum;
      void read(LEin in) throws IOException
        { _length = in.readInt();
          _blockType = in.readByte();
          in.read(_buf);
          _bufLen = in.readShort();
          _encrypt = in.readByte();
          in.read(_pad);
          _blockNo = in.readByte();
          _chksum = in.readInt();
        }
    }

  static class RecSD2
    { int    _length;
      byte   _blockType;
      byte   _compressionType;
      int    _sampleNo;
      byte[] _c = new byte[456];
      int    _uniqueId;
      byte   _eventTime;
      byte   _eventType;
      byte   _leadQuality;
      byte[] _msg = new byte[3];
      int    _chsum;
    }

  // reads the header blocks of the SD file and writes the cleric file
  static boolean decrypt360(String fname, String clericDir)
  { boolean Result = false;
    try
      { LEin in = new LEin(fname);
        RecSD0 rec0 = new RecSD0();
        // Exactly three payload blocks follow block zero.
        RecSD1[] recs = new RecSD1[3];
        rec0.read(in);
        for (int i = 0; i < recs.length; i++)
          { recs[i] = new RecSD1();
            recs[i].read(in);
          }
        in.close();
        Result = decrypt360(rec0, recs, clericDir);
      }
    catch (Exception e)
      { e.printStackTrace();
        S.debug(e.toString());
      }
    // An exception above leaves Result false, so the flag is cleared.
    _is360 = Result;
    return Result;
  }

  static boolean decrypt360
    ( RecSD0 rec0
    , RecSD1[] recs
    , String clericDir
    )
  { boolean Result = rec0._length == RecSD0.Length && rec0._blockType == RecSD0.Type;
    if (!Result) return Result;
    String clericFn = S.buildFileName(clericDir, ClericFn);
    try
      { LEout out = new LEout(clericFn, false);
        // Holds the concatenated payloads, at most 3 × 436 = 1308 bytes.
        byte[] big = new byte[4096];
        int    bigLen = 0;
        // write clear text from rec 0
        for (int i = 0, len = rec0._buf.length; i < len; i++)
          if (rec0._buf[i] == 0 || i == len-1)
            { if (i > 0)
                out.write(rec0._buf, 0,   (rec0._buf[i] == 0) ? i : i+1 );
              // Text ends at the first zero byte; with no zero, all 502 bytes are written; a zero
              // at index 0 writes nothing.
              break;
            }
        // append encrypted contents of rec 1
        for (int i = 0; i < recs.length; i++)
          { RecSD1 rec = recs[i];
            byte[] buf = rec._buf;
            // Clamps the signed length to the buffer; for example, 600 becomes 436, and zero or
            // negative copies nothing.
            int copyLen = Math.min(rec._bufLen, buf.length);
            // The first invalid block stops the loop, and later blocks are skipped even if they
            // are valid.
            if (rec._length != RecSD1.Length || rec._blockType != RecSD1.Type)
              break;
            if (copyLen >= 1)
            { System.arraycopy(buf, 0, big, bigLen, copyLen);
              bigLen += copyLen;
            }
          }
        if (bigLen > 0)
          {  if (recs[0]._encrypt == RecSD1.EncryptBF)
               bigLen = decrypt360(big, bigLen);
             out.write(big, 0, bigLen);
          }
        out.close();
        // copy the patient id from the patient section into section zero
        Key key = new Key(clericFn);
        Sect sect0 = key.getSectionZero();
        Sect sect1 = key.getSection(S_Pat0, Key.SST.AllowNullResult);
        String id;
        if (sect1 != null)
          id = sect1.fieldValue(F_IdNoPat, Sect.EFieldReturnBehavior.Fake);
        else
          id = "";
        // keep the existing id when no new one was found
        if (!S.isBlank(id) || S.isBlank(sect0.fieldValue(F_IdNo, Sect.EFieldReturnBehavior.Fake)))
          { sect0.setField(F_IdNo, id);
            key.write(true);
          }
      }
    catch (Exception e)
      { e.printStackTrace();
        // Failures after the header check also return false.
        Result = false;
      }
    return Result;
  }

  static int decrypt360(byte[] buf, int bufLen)
  { String good = "[Pat.0]";
    String text = "";
    // Reinitialized on every call with the same key.
    Nms.bfInit(_pass, _pass.length);
    bufLen = Nms.bfDecrypt(buf, bufLen);
    // Trailing zeros are trimmed only when the decrypted length is below the buffer's capacity.
    if (bufLen < buf.length)
      while (bufLen > 0 && buf[bufLen-1] == 0)
        --bufLen;
    // A result shorter than the header leaves text empty, forcing the default content.
    if (bufLen >= good.length())
      text = new String(buf, 0, good.length());
    if (!text.equals(good))
      { // write default content
        text = "[Pat.0]\n"+F_IdNoPat+"=????\nPatientName=???\n";
        // Default content overwrites the start of buf, and its length becomes the returned length.
        bufLen = text.length();
        System.arraycopy(text.getBytes(), 0, buf, 0, bufLen);
      }
    return bufLen;
  }
}
