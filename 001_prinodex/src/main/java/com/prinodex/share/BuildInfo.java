/*
 * Lazily created singleton that reads build and assembly details from two properties resources
 * next to the class. It exposes them as strings, a release Status and a parsed timestamp. Both
 * resources are loaded before any field is assigned, so the field defaults remain only if either
 * load throws. A missing key sets its field to null, and only buildNumber and buildID are then
 * replaced with "development".
 */
package com.prinodex.share;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildInfo {
	enum Status {
		alpha,
		beta,
		release,
	}

	String buildNumber = "unreleased";
	String buildID = "unknown";
	String codeRevision = "uncommitted";
	String buildTimeStamp = "unknown";
	String assemblyNumber = "0";
	String assemblyDateString = "";
	String statusString = null;
	String versionString = "(development)";
	private static BuildInfo info;

	public static BuildInfo getInstance() {
		if (null == info) {
			info = new BuildInfo();
		}
		return info;
	}

	private BuildInfo() {
		try {
			Properties buildProps = getResourceAsProperties("build-info.properties");
			Properties assemblyProps = getResourceAsProperties("assembly-info.properties");
			buildNumber = buildProps.getProperty("buildInfo.buildNumber");
			buildID = buildProps.getProperty("buildInfo.buildID");
			codeRevision = buildProps.getProperty("buildInfo.codeRevision");
			buildTimeStamp = buildProps.getProperty("buildInfo.buildTimeStamp");
			assemblyNumber = assemblyProps.getProperty("buildInfo.assemblyNumber");
			assemblyDateString = assemblyProps.getProperty("buildInfo.assemblyDate");
			statusString = assemblyProps.getProperty("buildInfo.releaseStatus");
			versionString = assemblyProps.getProperty("buildInfo.version");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == buildNumber) {
			buildNumber = "development";
		}
		if (null == buildID) {
			buildID = "development";
		}
	}

	private Properties getResourceAsProperties(String string) throws IOException {
		InputStream stream = this.getClass().getResourceAsStream(string);
		assert (null != stream);
		Properties props = new Properties();
		props.load(stream);
		return props;
	}

	public String getBuildID() {
		return buildID;
	}

	public String getBuildNumber() {
		// Joins the build and assembly numbers with a dot, so "42" and "7" give "42.7".
		return buildNumber + "." + assemblyNumber;
	}

	public String getInfoString() {
		return "build " + getBuildNumber() + ", build time " + getAsDate(getBuildTimeStampString());
	}

	public String getAsDate(String id) {
		return id;
	}

	public String getCodeRevision() {
		return codeRevision;
	}

	// yyyy-MM-dd_HH-mm-ss
	static Pattern timestampPattern = Pattern.compile("((\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d))_((\\d\\d)-(\\d\\d)-(\\d\\d))");

	/**
	 * find accepts the timestamp anywhere in the string. Group 1 is the date, whose dashes become
	 * slashes, and group 5 is the time, whose dashes become colons; the two are joined by a space,
	 * and an error text is returned when there is no match.
	 */
	public String getBuildTimeStampString() {
		Matcher m = timestampPattern.matcher(buildTimeStamp);
		if (!m.find()) {
			return "(error finding build time)";
		}
		String dateString = m.group(1);
		String timeString = m.group(5);
		return dateString.replace('-', '/') + " " + timeString.replace('-', ':');
	}

	public Date getBuildTimeStamp() {
		String s = getBuildTimeStampString();
		return new Date(Date.parse(s));
	}

	public Status getReleaseStatus() {
		// Matching ignores case, so "BETA" gives beta; null, empty or any unrecognised value falls
		// back to alpha.
		if (null == statusString || statusString.equals("") || statusString.equalsIgnoreCase("alpha")) {
			return Status.alpha;
		}
		if (statusString.equalsIgnoreCase("beta")) {
			return Status.beta;
		}
		if (statusString.equalsIgnoreCase("release")) {
			return Status.release;
		}
		return Status.alpha;
	}

	public boolean isAlpha() {
		return getReleaseStatus() == Status.alpha;
	}

	public boolean isBeta() {
		return getReleaseStatus() == Status.beta;
	}

	public String getVersionString() {
		return versionString;
	}

}
