/*
 * Empty fragment activity that runs only the default creation and sets no content.
 */
package com.talterel.mpression.media;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class PreviewActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
