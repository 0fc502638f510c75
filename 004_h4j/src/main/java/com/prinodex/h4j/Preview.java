/*
 * Displays a read-only preview of the patient data from a recorder flash file, using the 360 or
 * 180 panel variant. run opens it only when CL.getFlashFileStatus returns a status. The
 * constructor fills the fields from the patient section. It then queues either a
 * corrupted-first-block error, when the recorder number is 000000, or the CL.test360 check.
 * action1 answers the research button by listing every non-blank field line of sect0.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.awt.Rectangle;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Preview extends MDialog
{final String Start = "start";

  static void run()
  { if (CL.getFlashFileStatus(null) != null)
      new Preview();
  }

  private Preview() 
  { Sect sect = CL.sectPat()
       , sectNew = CL.sectPatNew()
       ;
    defaultPanel
      ( "$app/patient.ini"
      ,   "preview"
        + (R3.is360() ? "360" : "180")
      );
    String[] flds = PatientDialog.ResF;
    String recNo = sect.fieldValue("RecorderNo");
    JTextField name = _res.text(".PatientName", null, false);
    // Fields missing from the chosen panel are skipped, because text() then returns null.
    for (int i = 0; i < flds.length; i++)
      {   JTextField jt = _res.text("."+flds[i], null, false);
          if (jt != null)
            jt.setText(sect.fieldValue(flds[i], Sect.EFieldReturnBehavior.Fake));
      }
    _res.findTextControl(".DateRecorded").setText(CL.date2loc());
    // The name is overwritten from the new patient section when that section and the name field
    // both exist.
    if (sectNew != null && name != null)
      name.setText(Patient.patName(sectNew));
    // The dialog is moved up by S.hl(8), but never above y = 0, before the error is queued.
    if (recNo.equals("000000"))
      { Rectangle rect = getBounds();
        rect.y = Math.max(0, rect.y - S.hl(8));
        setBounds(rect);
        // Both messages are posted with invokeLater so they run later on the event thread rather
        // than inside the constructor; exceptions are shown with S.ok instead of propagating.
        SwingUtilities.invokeLater
        ( new Runnable()
          { public void run()
            { try
              { S.err("$Err.Flash.Corrupted.FirstBlock");
              }
              catch (Exception e)
              { S.ok(e.toString());
              }
            }
          }
        );
      }
    else
    SwingUtilities.invokeLater
    ( new Runnable()
      { public void run()
        {  try
          { CL.test360();
          }
          catch (Exception e)
          { S.ok(e.toString());
          }
        }
      }
    );
    setVisible(true);
  }

  public boolean action1(String cmd)
  { if (cmd.equals("research"))
      { StringBuffer sb = new StringBuffer();
        Sect sect = CL.sect0();
        for (int i = 0; i < sect.length(); i++)
          if (!S.isBlank(sect.findFieldLine(i)))
            sb.append(sect.findFieldLine(i)+"\n");
        S.ok(sb.toString());
      }
    return true;
  }
}
