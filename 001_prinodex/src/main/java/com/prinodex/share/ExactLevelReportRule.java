package com.prinodex.share;

/** Add this report rule to filter so that only activities at the same level as this variation are seen in the report */
public class ExactLevelReportRule extends LevelReportRule
{

    public ExactLevelReportRule( Variation variation ) { super(variation); }
    @Override
    public String toString() { return "level is exactly " + level; }

    @Override
    public boolean accept(Object patient)
    {
        return level.isSelected();
    }

}
