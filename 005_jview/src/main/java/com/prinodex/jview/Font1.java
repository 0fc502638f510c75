/*
 * Holds one font's attributes as package-visible fields with no behaviour: height, weight, italic
 * flag, face name, and further fields whose names mark them unused.
 */
package com.prinodex.jview;

  /**
   * Define font.
   */
  class Font1  
  {
    short height;
    short widthUnused;
    short escapementUnused;
    short orientationUnused;
    short weight;
    byte italic;
    byte underlineUnused;
    byte strikeOutUnused;
    byte charSetUnused;
    byte outPrecisionUnused;
    byte clipPrecisionUnused;	
    byte qualityUnused;
    byte pitchAndFamilyUnushed;
    String name;
  }
