/*
 * Wraps a list of messages in a JSON object under the "messages" key, in both directions. The JSON
 * constructor parses each array element with MessageClientParseable.fromJson, and toJson
 * serializes each message back in list order.
 */
package com.talterel.mpression.model.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talterel.mpression.model.JsonSerializable;

import java.util.Collection;
import java.util.LinkedList;

/**
 *
 * Container for a batch of MessageClientParseable objects.
 *
 */
public class MessageBatch implements JsonSerializable {

  private static final String JSON_MESSAGES_FIELD = "messages";
  
  private Collection<MessageClientParseable> messages;
  
  public MessageBatch() {
    this.messages = new LinkedList<MessageClientParseable>();
  }
  
  /**
   * Expects an object holding a "messages" array. If the key is absent, get returns null and the
   * chained call throws.
   */
  public MessageBatch(JsonElement mbTree) {
    JsonArray mbMessages = 
      mbTree
    .getAsJsonObject()
    .get(JSON_MESSAGES_FIELD)
    .getAsJsonArray();
    this.messages = new LinkedList<MessageClientParseable>();
    
    // An empty array yields an empty batch.
    for(int i = 0; i < mbMessages.size(); i++) {
      JsonElement mbMessage = mbMessages.get(i);
      MessageClientParseable msgClientParseable = MessageClientParseable.fromJson(mbMessage);
      this.messages.add(msgClientParseable);
    }
  }
  
  /**
   * Returns the live list, so callers can add messages before calling toJson.
   */
  public Collection<MessageClientParseable> getMessages() {
    return this.messages;
  }
  
  @Override
  public JsonElement toJson() {
    JsonObject messageBatch = new JsonObject();
    JsonArray messagesMb = new JsonArray(); 
    
    for(MessageClientParseable msg : this.messages) {
      messagesMb.add(msg.toJson());
    }
    
    messageBatch.add(JSON_MESSAGES_FIELD, messagesMb);
    
    return messageBatch;
  }

}
