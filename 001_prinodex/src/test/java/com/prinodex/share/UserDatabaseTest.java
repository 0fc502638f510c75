/*
 * Exercises UserDatabase backed by a temporary file. Users added to one instance are found by a
 * second instance opened on the same file. Password lookups reject mismatches and users stored
 * without a password, and a missing file still yields a database.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class UserDatabaseTest {
	@Test
	public void testCreation() throws IOException {
		// Created in the default temp directory, unlike the later tests, which use the current
		// directory.
		File f = File.createTempFile("user-database",".dat");
		f.deleteOnExit();
		UserDatabase db = new UserDatabase(f);
		User u = new User("username","password");
		u.setFullname("Firstname", "Lastname");
		db.add(u);
		
		UserDatabase db2 = new UserDatabase(f);
		User u2 = db2.findUser("username");
		Assert.assertEquals(u,u2);
	}
	
	@Test
	public void testUserLookup() throws IOException {
		File f = File.createTempFile("user-database",".dat",new File("."));
		f.deleteOnExit();
		UserDatabase db = new UserDatabase(f);
		User u = new User("username","password");
		db.add(u);
		User uWithNullPw = new User("userWithNullPw");
		db.add(uWithNullPw);
		
		// The two-argument lookup returns null on a wrong password.
		User u2 = db.findUser("username","does not match");
		Assert.assertNull(u2);

		// A user stored without a password isn't matched even when null is passed as the password.
		u2 = db.findUser("userWithNullPw",null);
		Assert.assertNull(u2);
		
		u2 = db.findUser("username","password");
		Assert.assertEquals(u,u2);
		
	}
	
	@Test
	public void testEmptyPassword() throws IOException {
		File f = File.createTempFile("user-database",".dat",new File("."));
		f.deleteOnExit();
		UserDatabase db = new UserDatabase(f);
		User u = new User("username","password");
		db.add(u);
		User uWithNullPw = new User("userWithNullPw");
		uWithNullPw.setLastname("foo");
		db.add(uWithNullPw);
		// The one-argument lookup ignores passwords, so it finds this user along with its last
		// name.
		User u2 = db.findUser("userWithNullPw");
		Assert.assertNotNull(u2);
		Assert.assertEquals("foo",u2.getLastname());
		
	}
	
	@Test
	public void testMissingFile() throws IOException {
		File f = File.createTempFile("user-database",".dat",new File("."));
		// The file is deleted so the constructor runs against a path that doesn't exist.
		if(f.exists()) f.delete();
		f.deleteOnExit();
		UserDatabase db = new UserDatabase(f);
		Assert.assertNotNull(db);
	}

}
