package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.S;
import com.prinodex.share.Variation;

import javax.swing.JMenu;

/**
 * Program options: the licence level and the registered features read from
 * the hardware key, the registration of h4w.ini, and the level options
 * -le, -le+, -le++ (which can only lower the level).
 * The key answers {serial number, customer code, registration word}; the
 * word holds the level in its type nibble (Variation.setVariation) and the
 * registered features in its low bits (Feature.setRegBits).
 */
final class Opt {
  static Opt optInstance, t;
  private final String _reg;
  private final int _network;
  private int _regBits, _dongleSn, _dongleCC;

  Opt(String registration, int network) {
    optInstance = t = this;
    _reg = registration;
    _network = network;
    int[] key = RGB.test();
    if (key != null) {
      _dongleSn = key[0];
      _dongleCC = key[1];
      _regBits = key[2];
      Variation.setVariation(_regBits);
      Feature.setRegBits(_regBits);
    }
    for (String arg : S.argv0()) {
      if (arg.equals("-le")) Variation.downgradeTo(Variation.BASIC);
      else if (arg.equals("-le+")) Variation.downgradeTo(Variation.ENHANCED);
      else if (arg.equals("-le++")) Variation.downgradeTo(Variation.ENHANCED_PLUS);
    }
  }

  Variation getVariation() { return Variation.getVariation(); }
  int dongleSn() { return _dongleSn; }
  int dongleCC() { return _dongleCC; }
  String reg() { return _reg; }
  int network() { return _network; }
  int regBits() { return _regBits; }

  boolean isBasic() { return Feature.OXI_M2_LEGACY.isActive(); }
  boolean isEnhanced() { return Feature.WA0_LEGACY.isActive(); }
  boolean isFlash() { return Feature.FLASH_LEGACY.isActive(); }
  boolean isAnno() { return Feature.ANNO_LEGACY.isActive(); }
  boolean is12() { return Feature.LEAD_12_STRIPS.isActive(); }
  boolean isBin() { return Feature.BIN_LEGACY.isActive(); }
  boolean isBoard() { return Feature.BOARD_LEGACY.isActive(); }
  boolean noBoard() { return !isBoard(); }
  boolean isNoAccel() { return Feature.NO_ACCEL_LEGACY.isActive(); }
  boolean isSpec() { return Feature.SPEC_LEGACY.isActive(); }
  boolean isRR() { return Feature.RR_LEGACY.isActive(); }
  boolean isBasicWithOxiData() { return isBasic() && Oxi.instance.hasData(); }

  String getMenuIniFileName() { return "menu.ini"; }

  /** Removes the items whose command's feature is off, then the menus left with no item. */
  void setMenuOptions(Menu menu) {
    for (ECmd cmd : ECmd.values())
      if (!cmd.getFeature().isActive()) menu.removeItem(cmd.getName());
    for (int i = menu.getMenuCount() - 1; i >= 0; i--) {
      JMenu jm = menu.getMenu(i);
      if (jm.getItemCount() == 0) menu.removeSubmenu(jm.getText());
    }
  }
}
