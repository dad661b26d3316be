/*
 * Pairs a message count with the GeoSegment it covers. There is no public constructor or setter,
 * so values come from Gson parsing, such as MessagesResponse.fromJson, and toJson writes both
 * exposed fields.
 */
package com.talterel.mpression.model.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.talterel.mpression.model.JsonSerializable;

import java.math.BigInteger;

/**
 *
 * Message count in a given geo location block.
 *
 */
public class MessageCount implements JsonSerializable {
  
  /**
   * BigInteger keeps counts of any size exact.
   */
  @Expose private BigInteger messageCount;
  @Expose private GeoSegment geoSeg;
  
  public BigInteger getMessageCount() { return this.messageCount; }
  
  public GeoSegment getGeoSeg() { return this.geoSeg; }

  @Override
  public JsonElement toJson() {
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    
    return gson.toJsonTree(this);
  }

}
