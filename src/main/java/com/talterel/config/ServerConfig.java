package com.talterel.config;

/**
 * The app's server. The system property below points the app at another one.
 */
public class ServerConfig {
	public static final String SERVER_URL_PROPERTY = "mpression.server.url";
	public static final String serverUrl = System.getProperty(SERVER_URL_PROPERTY, "https://social-server.example");
}
