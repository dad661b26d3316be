/*
 * Enumerates the follow operations a FollowRequest can ask for. Gson writes each constant by its
 * name, so the numeric code does not appear in JSON.
 */
package com.talterel.mpression.model.follow;

/**
 *
 * Possible Follow actions between this client and another.
 *
 */
public enum FollowAction {

  ALLOW_FOLLOWER(1),
  DELETE_FOLLOWER(2),
  REQUEST_SUBSCRIPTION(3),
  DELETE_FOLLOWING(4),
  QUERY_AM_I_FOLLOWING(5),
  QUERY_AM_I_FOLLOWED_BY(6),
  QUERY_ALL_SUBSCRIPTIONS(7),
  QUERY_ALL_FOLLOWERS(8),
  SEARCH(9),
  QUERY_ALL_PENDING_FOLLOWERS(10),
  ;
  
  private int code;
  
  private FollowAction(int actionCode) {
    this.code = actionCode;
  }
  
}
