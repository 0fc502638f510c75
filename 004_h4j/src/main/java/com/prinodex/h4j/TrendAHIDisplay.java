/*
 * Shows AHI data with the patient's background colour for the trend view.
 */
package com.prinodex.h4j;

public class TrendAHIDisplay extends AHIDisplay
{
    public TrendAHIDisplay(ApneaData data)
    {
        super(data);
        getInfo().backgroundColor = Patient.patientSingleton.cBack();
    }
}
