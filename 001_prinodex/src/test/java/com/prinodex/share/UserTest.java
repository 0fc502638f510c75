/*
 * Checks User's constructor rules (a null name throws NullPointerException, an empty one
 * IllegalArgumentException). It also checks that name fields default to empty strings and that a
 * null password leaves the hash null.
 */
package com.prinodex.share;

import org.junit.Assert;
import org.junit.Test;

public class UserTest {
	@Test(expected=NullPointerException.class)
	public void testInvalidNull(){
		new User(null);
	}

	@Test(expected=IllegalArgumentException.class)
	public void testInvalidEmpty(){
		new User("");
	}

	@Test
	public void testConstruction(){
		User u = new User("testing");
		Assert.assertEquals("testing",u.getUsername());
		Assert.assertNull(u.getPasswordHash());
		Assert.assertEquals("",u.getFirstname());
		Assert.assertEquals("",u.getLastname());
	}
	
	@Test
	public void testSetters(){
		User u = new User("testing");
		// Null passed to the name setters is stored as an empty string, not null.
		u.setFirstname(null);
		u.setLastname(null);
		u.setPassword(null);
		Assert.assertEquals("testing",u.getUsername());
		Assert.assertNull(u.getPasswordHash());
		Assert.assertEquals("",u.getFirstname());
		Assert.assertEquals("",u.getLastname());
	}
}
