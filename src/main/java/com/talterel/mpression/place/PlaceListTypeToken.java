package com.talterel.mpression.place;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;

/**
 * Type literal for a collection of places
 * 
 *
 */
class PlaceListTypeToken extends TypeToken<Collection<Place>> { }
