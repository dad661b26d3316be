package com.talterel.mpression.model;

import com.google.b.x;

public interface JsonSerializable
{

	/**
	 * GeoLocation builds this with the same setup its fromJson reads.
	 */
	x toJson();
}
