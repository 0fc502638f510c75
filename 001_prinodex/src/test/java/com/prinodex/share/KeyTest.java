/*
 * Tests Key against one sample file, loading it fresh before each test with a message handler that
 * discards all errors and warnings. The tests check section counts, line counts and field values,
 * case-insensitive section and field lookup, and list-valued fields. They also cover change
 * notification: a vetoer is consulted before a listener, and a refused change leaves the old value
 * in place. The last test checks that removing a section through the iterator shrinks the Key from
 * 67 to 66 sections.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Class KeyTest provides tests for 'Key'.
 *
 * Note: This is a more of a unit/system test than a class test.
 */
public class KeyTest {

	// -- PRIVATE DATA --

	private Key ourKey;

	// -- LIFE --

	/**
	 * Install a message handler that ignores all messages
	 */
	@BeforeClass
	public static void setupMessageHandler() {
		// Every callback body is empty, so problems reported while a Key is parsed do not stop or
		// clutter the tests; @BeforeClass installs it once for the whole class.
		S.setMessageHandler(new ErrorMessageHandler() {
			@Override
			public void fatal(IOException e, String message) { }
			@Override
			public void warning(String message) { }
			@Override
			public void fatal(String msg, String origMsg, Exception stack) { }
		});
	}
	
	/**
	 * JUnit runs this before every test, so each test gets its own Key; this matters because the
	 * listener, vetoer and iterator tests change the Key.
	 */
	@Before
	public void setupKey() {
		// The relative path resolves against the working directory, so the assertion fails with a
		// clear message when the tests run from elsewhere.
		File file = new File("source/testdata/com/prinodex/share/Key/testBasic.txt");
		// Note: this is a relative path
		Assert.assertTrue("Test file is there", file.exists());
		
		ourKey = new Key(file);
	}
	
	@Test
	public void testBasic() {
		Assert.assertEquals(Integer.valueOf(67), Integer.valueOf(ourKey.sects().size()));
		Sect sect0 = ourKey.getSectionZero();
		Assert.assertEquals(Integer.valueOf(401), Integer.valueOf(sect0.getLines().length));
		Assert.assertEquals("415886671", sect0.fieldValue("IdNo"));
		Assert.assertEquals("00:00:04.000 00:19:59.600 128 128 128 -14 13 25 -14 13 25 -14 13 25", sect0.fieldValue("Calibration"));
	}
	
	@Test
	public void testCaseInsensitivity() {
		Assert.assertTrue(ourKey.hasSection("ftp"));
		Assert.assertTrue(ourKey.hasSection("FTP"));
		Assert.assertTrue(ourKey.hasSection("Ftp"));
		
		// The '.' argument separates the section name from the field name in the path; all three
		// spellings must give the same value.
		Assert.assertEquals("2995868763", ourKey.f("ftp.crc", '.'));
		Assert.assertEquals("2995868763", ourKey.f("FTP.CRC", '.'));
		Assert.assertEquals("2995868763", ourKey.f("ftp.Crc", '.'));
	}
	
	@Test
	public void testNoFields() {
		Assert.assertEquals(Integer.valueOf(67), Integer.valueOf(ourKey.sects().size()));
		Sect MultLongVt = ourKey.getSection("MultLongVt");
		Assert.assertEquals(Integer.valueOf(7), Integer.valueOf(MultLongVt.length()));
		Assert.assertEquals("07:35:20.150   88  163 00:00:00.778        5    0", 
							 MultLongVt.getLines()[0]);
	}
	
	@Test
	public void testVector() {
		Assert.assertEquals(Integer.valueOf(67), Integer.valueOf(ourKey.sects().size()));
		Sect O2Hr = ourKey.getSection("O2Hr");
		String[] expected = new String[] {"160", "140", "120", "100", "80", "60", "40"};
		// The values of field V must come back as this list, 160 down to 40.
		StrList list = O2Hr.ff("V");
		Assert.assertArrayEquals(expected, list.toArrayS());
	}
	
	// -- LISTENER TESTS

	@Test
	public void testListener() {
		Assert.assertEquals(Integer.valueOf(67), Integer.valueOf(ourKey.sects().size()));
		Sect sect0 = ourKey.getSectionZero();
		ourFieldChangeListener fcl = new ourFieldChangeListener();
		ourKey.addFieldChangeListener(fcl);
		sect0.setField("PatientName", "new patient name");
		Assert.assertTrue("Field change listener failed", fcl.changed);
	}
	
	class ourFieldChangeListener implements FieldChangeListener {

		boolean changed = false;
		
		@Override
		public void fieldChanged(Sect section, String fieldName,
				                 String oldValue, String newValue) {
			changed = true;
		}
	
	}
	
	@Test
	public void testVetoer() {
		Assert.assertEquals(Integer.valueOf(67), Integer.valueOf(ourKey.sects().size()));
		
		Sect sect0 = ourKey.getSectionZero();
		ourFieldChangeVetoer vetoer = new ourFieldChangeVetoer();
		ourKey.addVetoer(vetoer);

		ourFieldChangeListener fcl = new ourFieldChangeListener();
		ourKey.addFieldChangeListener(fcl);
		
		sect0.setField("PatientName", "new patient name");
		
		Assert.assertTrue    ("Field change vetoer failed",  vetoer.called);
		// The first vetoer refuses the change, so the listener is not told and the name keeps its
		// value from the file.
		Assert.assertFalse   ("Field change listener failed",fcl.changed);
		Assert.assertEquals  ("Oxy?, Pat",                   sect0.fieldValue("PatientName"));
		
		// Clearing called makes the next assertion depend only on the second setField.
		vetoer.allowChanges = true;
		vetoer.called       = false;

		sect0.setField("PatientName", "new patient name");
		
		Assert.assertTrue    ("Field change listener failed", vetoer.called);
		Assert.assertEquals  ("new patient name",             sect0.fieldValue("PatientName"));
		Assert.assertTrue    ("Field change listener failed", fcl.changed);
		
	}
	
	class ourFieldChangeVetoer implements FieldChangeVetoer {

		boolean called      = false;
		boolean allowChanges = false;
		
		@Override
		public boolean allowfieldChange(Sect section, String fieldName, String oldValue,
				String newValue) {
			called = true;
			return allowChanges;
		}
	}

	@Test
	public void testSectionIterator() {
		
		int i = 0;
		for (Sect s : ourKey) {
			i++;
		}
		
		Assert.assertEquals(Integer.valueOf(67), Integer.valueOf(i));
	
		Iterator<Sect> it = ourKey.iterator();
		it.next();
		// remove() after next() drops the first section, so the second loop counts one fewer.
		it.remove();
		
		i = 0;
		for (Sect sect : ourKey) {
			i++;
		}
		
		Assert.assertEquals(Integer.valueOf(66), Integer.valueOf(i));
	}
}
