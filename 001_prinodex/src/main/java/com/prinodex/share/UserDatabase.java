/*
 * Keeps users in memory keyed by username, backed by a colon-separated text file. The constructor
 * loads the file. Each add rewrites the whole file after copying the previous version to a ".bak"
 * sibling.
 */
package com.prinodex.share;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class UserDatabase implements Iterable<User> {

	Map<String, User> users = new HashMap<String, User>();
	private File file;
	
	public UserDatabase(File f) throws IOException{
		this.file = f;
		read();
	}
	
	public void add(User u) throws IOException{
		users.put(u.getUsername(), u);
		save();
	}
	
	/**
	 * The header line starts with '#', so read skips it; users are written in HashMap order, which
	 * follows no fixed sequence.
	 */
	private void save() throws IOException{
		File backup = new File(file.getAbsolutePath()+".bak");
		copyFile(file, backup);
		Writer fw = new FileWriter(file);
		appendFieldsLine(fw);
		for(User u : this){
			u.writeTo(fw, ":");
			fw.append("\n");
		}
		fw.close();
	}
	
	private void read() throws IOException {
		users.clear();
		if(!file.exists()) return;
		FileReader fw = new FileReader(file);
		BufferedReader br = new BufferedReader(fw);
		String line;
		Pattern commentOrBlank = Pattern.compile("^\\s*#.*");
		Pattern fieldSeparator = Pattern.compile(":");
		while((line=br.readLine())!=null){
			// Only lines whose first non-space character is '#' are skipped. Every other line, an
			// empty one included, is split on ':', and a later username replaces an earlier one.
			if(commentOrBlank.matcher(line).matches()) continue;
			String[] fields = fieldSeparator.split(line);
			User u = User.createFrom(fields);
			users.put(u.getUsername(), u);
		}
	}
	
	private void appendFieldsLine(Writer fw) throws IOException {
		fw.append("#");
		boolean first = true;
		for(String x : User.fieldNames()){
			if(!first) fw.append(":");
			fw.append(x);
			first = false;
		}
		fw.append("\n");
	}

	private void copyFile(File source, File backup) throws IOException {
		if(source.exists()) java.nio.file.Files.copy(source.toPath(), backup.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	public User findUser(String username) {
		return users.get(username);
	}

	@Override
	public Iterator<User> iterator() {
		return users.values().iterator();
	}

	/**
	 * Returns null both for an unknown username and for a wrong password, so callers cannot tell
	 * the two cases apart.
	 */
	public User findUser(String username, String password) {
		User u = findUser(username);
		if(u != null && u.passwordMatches(password)) return u;
		return null;
	}

}
