package com.valredex.venue.entity;

/**
 * Reply naming the latest version and the URL that UpdateManager downloads from.
 */
public class UpdateApp extends Respond {
	private static final long serialVersionUID = 1L;
	public String LastestVersion;
	public String DownloadUrl;
}
