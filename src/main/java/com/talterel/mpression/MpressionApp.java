package com.talterel.mpression;

import android.app.Application;

import com.google.a.a.c.a.a.a;
import com.google.a.a.d.t;
import com.talterel.oauth2.GoogleAuthHelper;

public class MpressionApp extends Application {

	private com.google.a.a.e.d jsonFactory;
	private t httpTransport;
	private a flow;

	public com.google.a.a.e.d getJsonFactory() {
		return jsonFactory;
	}

	public void setFlow(a flow) {
		this.flow = flow;
	}

	public t getHttpTransport() {
		return httpTransport;
	}

	/**
	 * Null until MpressionActivity calls setFlow; newTokenStore uses whatever is set when called.
	 */
	public a getFlow() {
		return flow;
	}
	
	public GoogleAuthHelper newTokenStore() {
		return new GoogleAuthHelper(flow);
	}

	/**
	 * Both are created once here, before any Activity reads them.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		this.jsonFactory = new com.google.a.a.e.a.a();
		this.httpTransport = com.google.a.a.b.a.a.a();
	}
}
