package com.talterel.mpression.place;

/**
 * Place request status, returned by the server.
 * 
 * @see PlaceResponse
 * 
 *
 */
public enum PlaceStatus {
	/**
	 * Reported in PlaceResponse.status; fromJson reads it from the "status" field.
	 */
	SUCCESS, FAILURE, NOT_ALLOWED
}
