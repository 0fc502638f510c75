/*
 * Checks that the running JVM registers at least one java.security provider.
 */
package com.prinodex.share;

import java.security.Provider;
import java.security.Security;

import junit.framework.TestCase;

public class BasicEncryptionTest extends TestCase {
	public void testBasic() {
		Provider[] providers = Security.getProviders();
		assertTrue(providers.length > 0);
	}

}
