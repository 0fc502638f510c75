/*
 * Reads five ints from Nms.rgb. A nonzero fourth value is an error stage and the fifth its status;
 * in that case an error dialog is shown and null is returned. Otherwise the first three values
 * come back.
 */
package com.prinodex.h4j;

import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import javax.swing.JOptionPane;

final class RGB
{ static int[] test()
  {   int[] rgb = new int[5];
      Nms.rgb(rgb);
      if (rgb[3] != 0)
        return error(rgb[3], rgb[4]);
    return new int[] { rgb[0], rgb[1], rgb[2] };
  }

  static int[] error(int stage, int status)
  { String msg = Symbol.Err_DongleNotFound.getText()+stage+" "+status+").\n"+Symbol.Err_DongleNotFound_Demo.getText();
    JOptionPane.showMessageDialog(S.getTopFrame(), msg, "Error",JOptionPane.ERROR_MESSAGE);
    return null;
  }
}
