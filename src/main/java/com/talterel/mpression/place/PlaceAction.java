package com.talterel.mpression.place;

/**
 * Supported actions for a place request.
 * 
 * @see PlaceRequest
 *
 */
public enum PlaceAction {

	ADD_PLACE(1),
	
	REMOVE_PLACE(2),
	
	QUERY_ALL_PLACES(3);
	
	/**
	 * Numeric code for each action: 1 add, 2 remove, 3 query all.
	 */
	private int value;
	
	private PlaceAction(int value) {
		this.value = value;
	}
}
