/*
 * Holds a user profile read from JSON keyed "id" and "picture". The domain defaults to
 * "com.google" when the JSON lacks one. Ordering, equality and hashing all rest on the uid.
 */
package com.talterel.mpression.model.message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talterel.mpression.model.JsonSerializable;

/**
 *
 * All of the information we can gather about the user from the Google API.
 *
 */
public class UserInfo implements JsonSerializable, Comparable {

  @Expose @SerializedName("id") private String uid;
  @Expose private boolean verified_email;
  @Expose private String email;
  @Expose private String name;
  @Expose @SerializedName("picture") private String picture_url;
  @Expose private String domainName = "com.google";

  private UserInfo() {}

  public static UserInfo fromJson(JsonElement json) {
    // A plain Gson reads and writes every field here, whether or not it carries @Expose.
    Gson userInfoGson = new Gson();

    return userInfoGson.fromJson(json, UserInfo.class);
  }

  /**
   * Compares this UserInfo with another by their uids.
   * 
   * @param other
   * 
   */
  public int compareByUid(UserInfo other) {
    // Orders by String comparison of uids. A null uid on either side throws.
    return this.uid.compareTo(other.uid);
  }

  public String getEmail() {
    return email;
  }

  public String getName() {
    return name;
  }

  @Override
  public JsonElement toJson() {
    Gson uifGson = new Gson();

    return uifGson.toJsonTree(this);
  }

  @Override
  public int compareTo(Object other) {
    // Casts without checking, so a non-UserInfo argument throws ClassCastException.
    return compareByUid((UserInfo) other);
  }

  public String getPictureUrl() {
    return this.picture_url;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    UserInfo other = (UserInfo) obj;

    // Two UserInfos with null uids are equal whatever their domains. Otherwise both domain and uid
    // must match.
    if (uid == null) {

      if (other.uid != null) {
        return false;
      }

    } else if (!domainName.equals(other.domainName) ||
               !uid.equals(other.uid)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {

    final int primeNum = 31;
    int result = 1;
    // Hashes only the uid, which equal objects always share, so equal objects get equal hashes.
    result = primeNum * result + (uid == null ? 0 : uid.hashCode());

    return result;
  }

}
