/*
 * Parses a server reply into MessageCount entries read from its "messages" array. It accepts
 * either a JSON tree or raw text; the text form parses the text and then delegates to the tree
 * form.
 */
package com.talterel.mpression.model.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.talterel.mpression.model.JsonSerializable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 *
 * A server response to a MessagesQuery.
 *
 */
public class MessagesResponse implements JsonSerializable {

  private static final String MESSAGES_JSON_FIELD = "messages";
  
  @Expose private Collection<MessageCount> messages 
    = new ArrayList<MessageCount>();

  public static MessagesResponse fromJson(JsonElement json) {
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    // The token keeps the MessageCount element type, so each entry becomes a MessageCount with its
    // GeoSegment.
    Type collectionType = new MessageCollectionTypeToken().getType();

    // Requires an object at the top level; getAsJsonObject throws on an array or a primitive.
    JsonElement messagesJson = json.getAsJsonObject().get(MESSAGES_JSON_FIELD);
    MessagesResponse response = new MessagesResponse();
    // A reply without "messages" leaves the collection null rather than empty. Otherwise Gson
    // builds the collection type it chooses for Collection.
    response.messages =
        messagesJson == null ? null : gson.fromJson(messagesJson, collectionType);

    return response;
  }
  
  public static MessagesResponse fromJson(String str) { 
    
    // Malformed text makes the parser throw before any field is read.
    JsonElement json = new JsonParser().parse(str);
    
    return fromJson(json); 
  }
  
  public Collection<MessageCount> getMessages() {
    return messages;
  }

  @Override
  public JsonElement toJson() {
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    // Gson omits null fields, so a null collection produces no "messages" key.
    return gson.toJsonTree(this);
  }

}
