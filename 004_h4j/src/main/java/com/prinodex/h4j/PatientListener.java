/*
 * Callbacks for a patient being opened, about to close, and after its file is written.
 */
package com.prinodex.h4j;

public interface PatientListener
{
	abstract void patientOpened(Patient pat);
	abstract void patientClosing(Patient pat);
	abstract void patientFileWritten(Patient pat);
}
