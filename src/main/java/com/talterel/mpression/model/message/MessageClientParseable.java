/*
 * Carries one message: its location, time, privacy mode, ids, parent reference, author and token.
 * It converts to and from a JSON tree with a Gson limited to @Expose fields. A caller builds it
 * with the full constructor or by parsing, then can attach user info and an access token through
 * the setters before calling toJson.
 */
package com.talterel.mpression.model.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.talterel.mpression.model.GeoLocation;
import com.talterel.mpression.model.JsonSerializable;

import java.util.Date;

/**
 *
 * Client-side encoding of a message on the mpression network.
 *
 */
public class MessageClientParseable implements JsonSerializable {

  /**
   * Marks parentMsgId for a message that has no parent. The class never applies this value itself,
   * so a caller passes it explicitly.
   */
  public static final long NO_PARENT_ID = -1L;
  
  @Expose private GeoLocation location;
  @Expose private String msg;
  @Expose private Date dateTime;
  @Expose private int privacyMode;
  @Expose private long msgId;
  @Expose private long parentMsgId;
  @Expose private GeoLocation parentMsgLoc;
  @Expose protected UserInfo userInfo;
  @Expose private String accessToken;
  
  /**
   * Used by Gson, which then sets the fields by reflection.
   */
  private MessageClientParseable() {}
  
  public MessageClientParseable(GeoLocation location, 
                                String msg, 
                                Date dateTime, 
                                int privacyMode, 
                                long msgId, 
                                long parentMsgId, 
                                GeoLocation parentMsgLoc,
                                UserInfo userInfo,
                                String accessToken) {
    this.location = location;
    this.msg = msg;
    this.dateTime = dateTime;
    this.privacyMode = privacyMode;
    this.msgId = msgId;
    this.parentMsgId = parentMsgId;
    this.parentMsgLoc = parentMsgLoc;
    this.userInfo = userInfo;
    this.accessToken = accessToken;
  }
  
  public static MessageClientParseable fromJson(JsonElement json) {
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    
    // Fields absent from the JSON keep Java defaults. A missing parentMsgId becomes 0, not
    // NO_PARENT_ID, and missing object fields stay null.
    return gson.fromJson(json, MessageClientParseable.class);
  }
  
  public GeoLocation getLocation() {
    return location;
  }
  
  /**
   * Lets a parsed or constructed message take its author details after creation; toJson then
   * includes them.
   */
  public void setUserInfo(UserInfo userInfo) {
    this.userInfo = userInfo;
  }
  
  /**
   * Likewise for the token, which is serialized along with the rest of the message.
   */
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }
  
  public String getMsg() { return this.msg; }
  
  @Override
  public JsonElement toJson() {
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    
    return gson.toJsonTree(this);
  }
  
  public UserInfo getUserInfo() { return this.userInfo; }

  public long getMsgId() { return this.msgId; }
  
  /**
   * Object fields that are null are left out, while the three numeric fields always print. The
   * access token is included whenever it is set.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("MessageClientParseable [");
    
    if (location != null) {
      sb.append("location=");
      sb.append(location);
      sb.append(", ");
    }
    
    if (msg != null) {
      sb.append("msg=");
      sb.append(msg);
      sb.append(", ");
    }
    
    if (dateTime != null) {
      sb.append("dateTime=");
      sb.append(dateTime);
      sb.append(", ");
    }
    
    sb.append("privacyMode=");
    sb.append(privacyMode);
    
    sb.append(", msgId=");
    sb.append(msgId);
    
    sb.append(", parentMsgId=");
    sb.append(parentMsgId);
    
    sb.append(", ");
    
    if (parentMsgLoc != null) {
      sb.append("parentMsgLoc=");
      sb.append(parentMsgLoc);
      sb.append(", ");
    }
    
    if (userInfo != null) {
      sb.append("userInfo=");
      sb.append(userInfo);
      sb.append(", ");
    }
    
    if (accessToken != null) {
      sb.append("accessToken=");
      sb.append(accessToken);
    }
    
    sb.append("]");
    return sb.toString();
  }

}
