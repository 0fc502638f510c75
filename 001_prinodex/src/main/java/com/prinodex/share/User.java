/*
 * Holds one login user's name, password hash, first and last name and uid, and converts it to and
 * from one separator-joined line in FIELDS order: createFrom reads a split line and writeTo writes
 * one. setPassword stores a PBKDF2 hash under a fresh salt. passwordMatches rehashes the given
 * password with the salt and iteration count parsed back out of the stored string, and falls back
 * to an unsalted SHA-256 hex digest when that string is not in the four-part form.
 */
package com.prinodex.share;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A user of the login: one line of the UserDatabase file, its fields in the
 * order of fieldNames(). The password is kept as a salted PBKDF2 hash,
 * "pbkdf2$iterations$salt$hash" (Base64); a SHA-256 hex hash of an older file
 * still matches.
 */
public class User {

	/**
	 * createFrom reads indexes 0 to 4 in this order, and writeTo writes the fields in the same
	 * order.
	 */
	private static final String[] FIELDS = { "username", "password", "firstname", "lastname", "uid" };

	/**
	 * The count is written into each hash string, so passwordMatches uses the stored count and
	 * hashes made with another count still verify.
	 */
	private static final int ITERATIONS = 600000;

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
		// copyOf pads a short line with nulls and cuts a long one to five fields, so {"ann", "h"}
		// gives null names, which setFullname turns into "", and the random uid is kept.
		String[] f = Arrays.copyOf(fields, FIELDS.length);
		User u = new User(f[0]);
		u._passwordHash = blankToNull(f[1]);
		u.setFullname(f[2], f[3]);
		if (f[4] != null && f[4].length() > 0)
			u._uid = f[4];
		return u;
	}

	public void writeTo(Writer w, String sep) throws IOException {
		// A null hash is written as an empty field, which createFrom reads back as null; no line
		// terminator is appended and no field is escaped.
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
		// A fresh 16-byte salt on every call makes two settings of the same password store
		// different strings.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		_passwordHash = password == null ? null : saltedHash(password, salt, ITERATIONS);
	}

	public boolean passwordMatches(String password) {
		if (_passwordHash == null || password == null)
			return false;
		// A stored "pbkdf2$600000$<salt>$<hash>" splits into four parts; a 64-digit hex digest has
		// no $ and gives one part, so it takes the SHA-256 branch. A non-numeric iteration field
		// throws NumberFormatException.
		String[] p = _passwordHash.split("\\$");
		String h = p.length == 4 && p[0].equals("pbkdf2")
				? saltedHash(password, Base64.getDecoder().decode(p[2]), Integer.parseInt(p[1])) : hash(password);
		return _passwordHash.equals(h);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof User))
			return false;
		User u = (User) o;
		// String.valueOf lets two null hashes compare as equal.
		return _username.equals(u._username) && String.valueOf(_passwordHash).equals(String.valueOf(u._passwordHash))
				&& _firstname.equals(u._firstname) && _lastname.equals(u._lastname) && _uid.equals(u._uid);
	}

	@Override
	public int hashCode() {
		return _username.hashCode();
	}

	private static String blankToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	private static String saltedHash(String password, byte[] salt, int iterations) {
		try {
			byte[] d = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
			Base64.Encoder b64 = Base64.getEncoder();
			return "pbkdf2$" + iterations + "$" + b64.encodeToString(salt) + "$" + b64.encodeToString(d);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			throw new IllegalStateException(e);
		}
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
