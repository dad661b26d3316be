/*
 * Holds the constants for a Google OAuth 2.0 installed-app login: the client values, the
 * out-of-band redirect, the requested scopes and the endpoint URLs. The auth, token, certs, user
 * info and token-check URLs are built once, when the class loads, through google(). The system
 * property must therefore be set before the class is first used. The two scope URLs never change
 * with it.
 */
package com.talterel.config;

public class OAuthConfig {
	public static final String redirect_uri = "urn:ietf:wg:oauth:2.0:oob";
	public static final String client_id = "YOUR_CLIENT_ID";
	public static final String client_secret = "YOUR_CLIENT_SECRET";
	/**
	 * Google's endpoints; the system property below points them all at another base URL.
	 */
	public static final String GOOGLE_URL_PROPERTY = "mpression.google.url";
	public static final String authServerUrl = google("https://accounts.google.com") + "/o/oauth2/auth";
	public static final String tokenServerUrl = google("https://oauth2.googleapis.com") + "/token";
	public static final String certsUrl = google("https://www.googleapis.com") + "/oauth2/v1/certs";
	public static final String userInfoUrl = google("https://www.googleapis.com") + "/oauth2/v1/userinfo";
	public static final String userInfoProfileUrl = "https://www.googleapis.com/auth/userinfo.profile";
	public static final String userinfoEmailUrl = "https://www.googleapis.com/auth/userinfo.email";
	public static final String[] scope = { userInfoProfileUrl, userinfoEmailUrl };
	public static final String CRED_STORE_UID = "uid";
	
	public static final String JSON_ACCESS_TOKEN_FIELD = "access_token";
	public static final String retStringPattern = "code=";
	/**
	 * Ends in "access_token=", so a token appended to it becomes that query value.
	 */
	public static final String validateTokenEndptUrl = google("https://www.googleapis.com") + "/oauth2/v1/tokeninfo?access_token=";

	/**
	 * Uses the property's value as the base when it is set, else the given host. For example, with
	 * the property set to a base B, tokenServerUrl becomes B + "/token".
	 */
	private static String google(String host) {
		return System.getProperty(GOOGLE_URL_PROPERTY, host);
	}
}
