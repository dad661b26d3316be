/*
 * Signals a new fix; implementations read it from the tracker themselves.
 */
package com.talterel.mpression;

public interface LocationCallback
{

	void onLocationUpdate();

}
