/*
 * Four QT interval correction formulas, each overriding compute(qt, rr). The base compute throws
 * IllegalStateException, so a constant without an override fails loudly. For example, Bazett with
 * qt 0.4 and rr 0.64 gives 0.4 / 0.8 = 0.5.
 */
package com.prinodex.h4j;

public enum QTCTypes
{ Bazett
    { public double compute(double qt, double rr)
      { return qt /Math.sqrt(rr);
      }
    },
  Framingham
    { public double compute(double qt, double rr)
      { return qt + .154*(1-rr);
      }
    },
  Frederica
    { public double compute(double qt, double rr)
      { return qt / Math.pow(rr,1/3f);
      }
    },
  /**
   * 60/rr turns the RR interval into a heart rate, so rr = 1 makes the correction term zero.
   */
  Hodges
    { public double compute(double qt, double rr)
      { return qt + .00175*((60/rr)-60);
      }
    };
  public double compute(double qt, double rr)
    { throw new IllegalStateException("QTC "+name()+" not yet implemented");
    }
}
