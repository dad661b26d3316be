/*
 * Fragment whose view is the map_bitmap_fragment layout, inflated into its container; onCreate
 * adds nothing to the default.
 */
package com.talterel.mpression.places;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talterel.mpression.R;

public class MapBitmapFragment extends Fragment {
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// With a non-null container, this inflate call attaches the layout to it and returns the
		// container itself.
		return inflater.inflate(R.layout.map_bitmap_fragment, container);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
