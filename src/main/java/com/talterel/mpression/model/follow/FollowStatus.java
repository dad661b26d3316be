/*
 * Outcome carried in the status field of a FollowResponse, sent as the constant's name.
 */
package com.talterel.mpression.model.follow;

public enum FollowStatus {
  NO_SUCH_USER,
  TRUE,
  FALSE,
  SUCCESS,
  FAILURE,
}
