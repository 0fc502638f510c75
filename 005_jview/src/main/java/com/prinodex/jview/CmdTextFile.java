/*
 * Picks which of the patient's text files a command should show and builds a command for it.
 * create maps the type name to a FileType constant with findType and asks that constant for the
 * patient's file. It then prefers the HTML file that RichVerbalSummaryDialog.makeHTMLFile derives
 * from it, falls back to the plain file, and returns a CmdNoOp when neither exists on disk. The
 * FileType constants read their files from the shared Patient.patientSingleton, so that patient
 * must be set before create is called.
 */
package com.prinodex.jview;

import com.prinodex.h4j.Patient;
import com.prinodex.h4j.RichVerbalSummaryDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Command for one of the patient's text files (verbal summary or comments).
 */
public class CmdTextFile extends CmdObjectBase {

	static Logger logger = 
    		Logger.getLogger(CmdTextFile.class.getName());


	/**
	 * What kind of text file.
	 */
	public static enum FileType {
		/**
		 * "summary" is passed as an alternate name, so findType maps both "verbal" and "summary",
		 * in any case, to this constant.
		 */
		verbal("summary") {
			@Override
			public File getPatientFile() {
				if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'getPatientFile'");
				return Patient.patientSingleton.getVerbalFile();
			}
		}, 
		comments {
			@Override
			public File getPatientFile() {
				if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'getPatientFile'");
				return Patient.patientSingleton.getCommentFile();
			}
		};

		/**
		 * Can be used instead of the primary name to specify this type.
		 */
		List<String> alternates;

		/**
		 * With no alternates the field gets an empty list instead of null, so the alternates loop
		 * in findType can run over every constant, including comments.
		 */
		FileType(String... alternates) {
			if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'FileType'");
			if(alternates.length > 0)
				this.alternates = Arrays.asList(alternates);
			else
				this.alternates = Collections.emptyList();
		}
		
		/**
		 * Map an exernal name to me.
		 */
		static FileType findType(String name) {
			if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'findType'");
			// Constants are tried in declaration order, the primary name before its alternates,
			// and case is ignored. For example, "SUMMARY" misses "verbal" and then matches
			// verbal's alternate. A null name throws NullPointerException.
			for(FileType type : values()) {
				if(name.equalsIgnoreCase(type.name()))
					return type;
				for(String alt: type.alternates) {
					if(name.equalsIgnoreCase(alt))
						return type;
				}
			};
			// An unknown name throws instead of returning null, so create never gets a missing
			// type.
			throw new IllegalArgumentException("Name '" + name + "' is not a known type");
		}
		
		/**
		 * Get the source file.
		 */
		public abstract File getPatientFile();
	}

	@Override
	void writeToAcrobat() throws Exception {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'writeToAcrobat'");
	}

	@Override
	void dump(CommandReader c0) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'dump'");
	}

	public CmdTextFile(short x, short y, File file, Properties p) {
		super(x, y, p);
	}

	public static CmdObjectBase create(final short x, final short y, String typeName, Properties props) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'create'");
		// An unrecognised typeName propagates out of create as IllegalArgumentException.
		FileType type = FileType.findType(typeName);
		final File patientFile = type.getPatientFile();
		
		File htmlFile = RichVerbalSummaryDialog.makeHTMLFile(patientFile);
		// When both files exist, the HTML version wins over the raw patient file.
		if(htmlFile.exists())
			return new CmdHTMLFile(x, y, htmlFile, props);
		else if (patientFile.exists())
			return new CmdTextFile(x, y, patientFile, props);
		else // No file in patient
			return new CmdNoOp();
	}
}
