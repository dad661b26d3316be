/*
 * Reads a follow reply by taking the "status" and "uif_list" members out of a JSON object and
 * converting each one separately with Gson. toJson writes the same two members back.
 */
package com.talterel.mpression.model.follow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.talterel.mpression.model.JsonSerializable;
import com.talterel.mpression.model.message.UserInfo;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedList;

/**
 *
 * Server response of a follow request.
 *
 */
public class FollowResponse implements JsonSerializable {

  @Expose private FollowStatus status;
  @Expose private Collection<UserInfo> uif_list = new LinkedList<UserInfo>();
  
  public static FollowResponse fromJson(JsonElement followResponseJson) {
    Gson followRespGson = new GsonBuilder()
    .excludeFieldsWithoutExposeAnnotation()
    .create();
    
    // The type token keeps the UserInfo element type, which erasure would otherwise lose, so list
    // entries come back as UserInfo objects.
    Type uifListType = new UifListTypeToken().getType();
    
    FollowResponse followResponse = new FollowResponse();
    // If the reply has no "uif_list", get returns null and Gson yields null, which replaces the
    // empty LinkedList default. A missing status likewise leaves status null.
    followResponse.uif_list = 
      followRespGson.fromJson
          (followResponseJson
              .getAsJsonObject()
              .get("uif_list"),
           uifListType);
    followResponse.status = 
    followRespGson.fromJson
      (followResponseJson
        .getAsJsonObject()  
        .get("status"), 
       FollowStatus.class);
    
    return followResponse;
  }
  
  public FollowStatus getStatus() {
    return status;
  }
  
  public Collection<UserInfo> getUifList() {
    return uif_list;
  }

  @Override
  public JsonElement toJson() {
    Gson followResponseGson = new GsonBuilder()
    .excludeFieldsWithoutExposeAnnotation()
    .create();
    
    return followResponseGson.toJsonTree(this, FollowResponse.class);
  }
  
}
