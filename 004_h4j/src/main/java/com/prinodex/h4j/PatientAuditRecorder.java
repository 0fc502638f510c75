/*
 * Records which patient settings fields change while a patient is open and, when the patient
 * closes, appends one entry to audit.txt beside the patient file. The constructor registers for
 * both field changes and patient events. fieldChanged stores each section/field pair once in a
 * set, and update on ClosePatient unregisters the recorder and writes the entry.
 */
package com.prinodex.h4j;

import com.prinodex.share.FieldChangeListener;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.User;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class PatientAuditRecorder implements FieldChangeListener, Observer
{
	Patient pat;
	boolean hasChanged;
	User user;
	Set<String>changes = new HashSet<String>();
	
	public PatientAuditRecorder(Patient pat)
	{
		this.pat = pat;
		pat.addObserver(this);
		pat.addFieldChangeListener(this);
	}
	
	public void fieldChanged(Sect section,String fieldName, String oldValue, String newValue)
	{
		// Overwritten on each change, so only the user current at the last change is written.
		user = H4JFrame.h4jSingleton.currentUser;
		hasChanged = true;
		changes.add(section.getName() + "/" + fieldName);
	}
	
	public void update(Observable o,Object arg)
	{
		if(o == pat && arg == Patient.Events.ClosePatient)
		{
			pat.deleteObserver(this);
			pat.removeFieldChangeListener(this);
			maybeWriteAuditRecord();
		}	
	}

	private void maybeWriteAuditRecord()
	{
		// Nothing is written for a patient closed without changes.
		if(!hasChanged) return;
		File patFile = pat.getPatientFile();
		File auditFile = new File(patFile.getParentFile(),"audit.txt");
		try
		{
			BufferedWriter fw = new BufferedWriter(new FileWriter(auditFile,true));
			fw.append("-------------------------------------------------------------------\n");
			fw.append(new Date().toString()+": user "+user.getUsername()+" id "+user.getUid()+"\n");
			fw.append("changes: ");
			boolean first = true;
			// Entries come out sorted and comma-separated, e.g. changes: a/x, b/y.
			for(String s : getChanges())
			{
				if(!first) fw.append(", ");
				first = false;
				fw.append(s);
			}
			fw.append("\n");
			fw.close();
		}
		catch(IOException e)
		{
			S.fatal("Failed to open audit file "+auditFile);
		}
	}
	
	private List<String>getChanges()
	{
		List<String> sChanges = new ArrayList<String>(changes.size());
		sChanges.addAll(changes);
		Collections.sort(sChanges);
		return sChanges;
	}

        
}
