/*
 * Types that can render themselves as a Gson JSON tree.
 */
package com.talterel.mpression.model;

import com.google.gson.JsonElement;

public interface JsonSerializable
{

	JsonElement toJson();
}
