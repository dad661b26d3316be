/*
 * Describes a message search either by a rectangular area or by a target user, each bounded by
 * from and till dates, and serializes it with Gson. The area constructor normalizes corner order
 * at creation. The user constructor leaves both corners null, and fromJson keeps whatever corner
 * order the JSON has.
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
 * A request to query for a set of mpressions specified by geo location or target 
 * user and from and till times.
 *
 */
public class MessagesQuery implements JsonSerializable {
  
  @Expose private GeoLocation top_left;
  @Expose private GeoLocation bottom_right;
  @Expose private String accessToken;
  @Expose private Date from;
  @Expose private Date till;
  @Expose private UserInfo targetUif;
  
  private MessagesQuery() {}
  
  public MessagesQuery(GeoLocation top_left, 
                       GeoLocation bottom_right, 
                       String accessToken,
                       Date from, 
                       Date till) {
    // Both corners must be non-null, since orderCorners reads their latitudes right after these
    // assignments.
    this.top_left = top_left;
    this.bottom_right = bottom_right;
    this.accessToken = accessToken;
    this.from = from;
    this.till = till;
    orderCorners();
  }
  
  /**
   * Leaves the corners and access token null. Gson omits null fields, so toJson writes only the
   * non-null dates and targetUif until setAccessToken is called.
   */
  public MessagesQuery(UserInfo targetUif, Date from, Date till) {
    this.from = from;
    this.till = till;
    this.targetUif = targetUif;
  }
  
  public static MessagesQuery fromJson(JsonElement json) {
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    
    return gson.fromJson(json, MessagesQuery.class);
  }
  
  private void orderCorners() {
    
    // Swaps the two points when top_left lies south of bottom_right. For example, latitudes
    // 40000000 and 41000000 give -1000000, so the points trade places. Longitudes travel with
    // their points and are never checked.
    if (this.top_left.getLatitudeE6() - this.bottom_right.getLatitudeE6() < 0) {
      GeoLocation temp = this.top_left;
      this.top_left = this.bottom_right;
      this.bottom_right = temp;
    }
    
  }
  
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  @Override
  public JsonElement toJson() {
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    
    return gson.toJsonTree(this);
  }
  
  @Override
  public String toString() {
    // Only non-null fields appear, each followed by a separator.
    StringBuilder sb = new StringBuilder();
    sb.append("MessagesQuery [");
    
    if (top_left != null) {
      sb.append("top_left=");
      sb.append(top_left);
      sb.append(", ");
    }
    
    if (bottom_right != null) {
      sb.append("bottom_right=");
      sb.append(bottom_right);
      sb.append(", ");
    }
    
    if (accessToken != null) {
      sb.append("accessToken=");
      sb.append(accessToken);
      sb.append(", ");
    }
    
    if (from != null) {
      sb.append("from=");
      sb.append(from);
      sb.append(", ");
    }
    
    if (till != null) {
      sb.append("till=");
      sb.append(till);
      sb.append(", ");
    }
    
    if (targetUif != null) {
      sb.append("targetUif=");
      sb.append(targetUif);
    }
    
    sb.append("]");
    return sb.toString();
  }

}
