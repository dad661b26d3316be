package com.talterel.mpression.media;

import android.os.Bundle;
import android.support.v4.app.h;

public class PreviewActivity extends h {
	
	/**
	 * Adds nothing beyond the base class setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
