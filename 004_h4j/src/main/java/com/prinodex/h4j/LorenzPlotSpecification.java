/*
 * The contract the Lorenz toolbar and pane share. Type and scale are held as indices, and the spec
 * also supplies the scale span, the title and a sink for the match count.
 */
package com.prinodex.h4j;

public interface LorenzPlotSpecification extends GraphSpecification {
    public enum Type { Normal, Ventricular, Superventricular, All ;
        /**
         * Looks up a constant by name, ignoring case; any other name throws
         * IllegalArgumentException.
         */
        public static Type findType(String s) {
            for (Type t : Type.values()) {
                if (s.equalsIgnoreCase(t.name())) {
                    return t;
                }
            }
            throw new IllegalArgumentException("Name '"+s+"' is not a known type");
        }
    };
    public int getTypeInt();
    public int getScale2ms();
    public String getSelectedItemTitle();
    public void setMatches(int count);
    public int getScale();

    public void setType(int type);

    public void setScale(int scale);
    
    
}
