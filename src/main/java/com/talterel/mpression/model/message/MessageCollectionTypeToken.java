package com.talterel.mpression.model.message;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;

/**
 *
 * Custom TypeToken used for gson de/serialization.
 *
 */
class MessageCollectionTypeToken extends TypeToken<Collection<MessageCount>> {}
