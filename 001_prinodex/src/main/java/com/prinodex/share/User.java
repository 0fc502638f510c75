/*
 * Holds one login user and moves it to and from a text line whose fields are joined by a
 * separator: createFrom reads the fields in FIELDS order, and writeTo writes them back in that
 * order. Passwords are stored only as the lowercase hex of their SHA-256 digest, and
 * passwordMatches hashes the given text to compare. Each new user gets a random UUID as uid unless
 * its line supplies one.
 */
package com.prinodex.share;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

/**
 * A user of the login: one line of the UserDatabase file, its fields in the
 * order of fieldNames(). The password is kept as a SHA-256 hex hash.
 */
public class User {

	private static final String[] FIELDS = { "username", "password", "firstname", "lastname", "uid" };

	/** the user of a session without login */
	public static final User UNKNOWN = new User("unknown");

	private final String _username;

	private String _passwordHash;

	private String _firstname = "";

	private String _lastname = "";

	private String _uid;

	public User(String username) {
		if (username.length() == 0)
			throw new IllegalArgumentException("empty user name");
		_username = username;
		_uid = UUID.randomUUID().toString();
	}

	public User(String username, String password) {
		this(username);
		setPassword(password);
	}

	public static Iterable<String> fieldNames() {
		return Arrays.asList(FIELDS);
	}

	/** a user from the fields of its line; trailing empty fields may be missing */
	public static User createFrom(String[] fields) {
		// Pads a short array with nulls to five fields, so a line holding only a username still
		// reads; a longer array is cut to five.
		String[] f = Arrays.copyOf(fields, FIELDS.length);
		User u = new User(f[0]);
		// An empty stored hash becomes null, meaning no password; writeTo writes null back as an
		// empty field, so the round trip keeps it.
		u._passwordHash = blankToNull(f[1]);
		u.setFullname(f[2], f[3]);
		// A missing or empty uid keeps the random UUID made by the constructor.
		if (f[4] != null && f[4].length() > 0)
			u._uid = f[4];
		return u;
	}

	public void writeTo(Writer w, String sep) throws IOException {
		w.append(_username).append(sep).append(_passwordHash == null ? "" : _passwordHash)
				.append(sep).append(_firstname).append(sep).append(_lastname).append(sep).append(_uid);
	}

	public String getUsername() {
		return _username;
	}

	public String getPasswordHash() {
		return _passwordHash;
	}

	public String getFirstname() {
		return _firstname;
	}

	public String getLastname() {
		return _lastname;
	}

	public String getUid() {
		return _uid;
	}

	public void setFirstname(String firstname) {
		_firstname = firstname == null ? "" : firstname;
	}

	public void setLastname(String lastname) {
		_lastname = lastname == null ? "" : lastname;
	}

	public void setFullname(String firstname, String lastname) {
		setFirstname(firstname);
		setLastname(lastname);
	}

	public void setPassword(String password) {
		_passwordHash = password == null ? null : hash(password);
	}

	public boolean passwordMatches(String password) {
		return _passwordHash != null && password != null && _passwordHash.equals(hash(password));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof User))
			return false;
		User u = (User) o;
		// String.valueOf turns a null hash into the text "null", so two users without a password
		// compare equal here.
		return _username.equals(u._username) && String.valueOf(_passwordHash).equals(String.valueOf(u._passwordHash))
				&& _firstname.equals(u._firstname) && _lastname.equals(u._lastname) && _uid.equals(u._uid);
	}

	@Override
	public int hashCode() {
		// Only the username is hashed, which agrees with equals because equal users have equal
		// names.
		return _username.hashCode();
	}

	private static String blankToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	private static String hash(String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
