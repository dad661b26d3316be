/*
 * Builds a follow request from an action and a target user, with an optional access token and
 * search text. It turns the request into a JSON tree whose keys come from the serialized names
 * rather than the field names.
 */
package com.talterel.mpression.model.follow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talterel.mpression.model.JsonSerializable;
import com.talterel.mpression.model.message.UserInfo;

/**
 *
 * Follow request between this client and another.
 *
 */
public class FollowRequest implements JsonSerializable {

  @Expose @SerializedName("friendship_req") private FollowAction req;
  @Expose @SerializedName("friend_target") private UserInfo target;
  @Expose private String accessToken;
  @Expose @SerializedName("search_string") private String searchString;
  
  /**
   * Kept for Gson, which creates instances through the no-argument constructor.
   */
  private FollowRequest() {}
  
  public FollowRequest(FollowAction action, UserInfo target) {
    this.req = action;
    this.target = target;
  }
  
  public String getAccessToken() {
    return this.accessToken;
  }
  
  public void setAccessToken(String token) {
    this.accessToken = token;
  }
  
  public void setSearchString(String searchString) {
    this.searchString = searchString;
  }
  
  @Override
  public JsonElement toJson() {
    // Only @Expose fields are written, and Gson leaves out null fields by default, so an unset
    // token or search string has no key at all.
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    
    return gson.toJsonTree(this);
  }
  
}
