/*
 * Tests a file-backed UserDatabase. Each test creates a temporary file, adds users through one
 * instance, and reads them back either from that same instance or from a fresh instance over the
 * same file, which checks that adding a user persists it. The tests cover lookup by name alone and
 * by name and password, null passwords, salted hashes, and construction when the file does not
 * exist.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class UserDatabaseTest {
	@Test
	public void testCreation() throws IOException {
		File f = File.createTempFile("user-database",".dat");
		f.deleteOnExit();
		UserDatabase db = new UserDatabase(f);
		User u = new User("username","password");
		u.setFullname("Firstname", "Lastname");
		db.add(u);
		
		// The second instance finds the user only if add wrote it to the file and the constructor
		// reloads it from there.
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
		
		// A wrong password makes the lookup return null rather than the user.
		User u2 = db.findUser("username","does not match");
		Assert.assertNull(u2);

		u2 = db.findUser("userWithNullPw",null);
		// A user created without a password is not matched even when null is passed as the
		// password.
		Assert.assertNull(u2);
		
		u2 = db.findUser("username","password");
		Assert.assertEquals(u,u2);

		// the same password is stored salted, so differently; a SHA-256 hash of an older file still matches
		User same = new User("same","password");
		db.add(same);
		// The two users share the same plain password, yet their stored hashes differ because each
		// hash is salted.
		Assert.assertNotEquals(u.getPasswordHash(), same.getPasswordHash());
		Assert.assertEquals(same, new UserDatabase(f).findUser("same","password"));
		String sha256 = "5e884898da28047151d0e56f8dc6292773603d0d6aabbdd62a11ef721d1542d8";
		Assert.assertTrue(User.createFrom(new String[] { "old", sha256 }).passwordMatches("password"));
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
		// The single-argument lookup searches by name only, so a user without a password is still
		// found, with its last name kept.
		User u2 = db.findUser("userWithNullPw");
		Assert.assertNotNull(u2);
		Assert.assertEquals("foo",u2.getLastname());
		
	}
	
	@Test
	public void testMissingFile() throws IOException {
		File f = File.createTempFile("user-database",".dat",new File("."));
		// createTempFile has already created the file, so it is deleted here to check that the
		// constructor accepts a missing file without throwing.
		if(f.exists()) f.delete();
		f.deleteOnExit();
		UserDatabase db = new UserDatabase(f);
		Assert.assertNotNull(db);
	}

}
