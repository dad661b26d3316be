package com.talterel.mpression.place;

import java.util.Collection;

/**
 * Type literal for a collection of places
 * 
 *
 */
class PlaceListTypeToken extends com.google.b.c.a<Collection<Place>> { }
