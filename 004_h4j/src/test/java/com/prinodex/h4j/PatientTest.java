package com.prinodex.h4j;

import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

public class PatientTest
{

	@Test
    public void testSavedDataFields()
	{
		new Patient();
		List<String> l = Patient.readSavedDataFields();
		for(String s : l)
		{
			// Saved field names must not include comment lines or blank entries.
			if(s.startsWith("#")) Assert.fail("# in field: "+s);
			if(s.equals("")) Assert.fail("Blank in field");
		}
	}
	
	/**
	 * Patient file name contains the string $foo.txt.  Use $foo for 
	 * first element of the vector, and baz as substitute for 2nd.
	 */
	@Test
    public void testSubstitute()
	{
		// The path is returned unchanged when "$" plus the name does not occur in it.
		Assert.assertEquals("c:\\temp\\$foo.txt", Patient.substitute("c:\\temp\\$foo.txt", "whatever", "baz"));
		// The "$" is replaced together with the name.
		Assert.assertEquals("c:\\temp\\baz.txt", Patient.substitute("c:\\temp\\$foo.txt", "foo", "baz"));
	}

}
