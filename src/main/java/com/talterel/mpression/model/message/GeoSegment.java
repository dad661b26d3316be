/*
 * Holds a rectangular area as two corner GeoLocations that Gson fills in and writes out. equals
 * and hashCode both use exactly those two corners, which keeps segments consistent in hash-based
 * collections.
 */
package com.talterel.mpression.model.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.talterel.mpression.model.GeoLocation;
import com.talterel.mpression.model.JsonSerializable;

/**
 * A segment on a geo location block.
 * 
 */
public class GeoSegment implements JsonSerializable {

  public static final long QUANT_ANGLE = 16666;

  @Expose
  private GeoLocation top_left;
  @Expose
  private GeoLocation bottom_right;

  /**
   * Reachable only by reflection, so instances come from Gson parsing, for example inside a
   * MessageCount.
   */
  private GeoSegment() {}
  
  /**
   * Returns a new array on each call, top-left first and bottom-right second. Replacing an entry
   * in it does not change the segment.
   */
  public GeoLocation[] getCorners() {
    return new GeoLocation[] {top_left, bottom_right};
  }

  @Override
  public JsonElement toJson() {
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    return gson.toJsonTree(this);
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

    GeoSegment other = (GeoSegment) obj;

    // Corners are compared null-safely: two null bottom-right corners match, while null against
    // non-null does not.
    if (bottom_right == null) {

      if (other.bottom_right != null)
        return false;

    } else if (!bottom_right.equals(other.bottom_right)) {
      return false;
    }

    if (top_left == null) {

      if (other.top_left != null)
        return false;

    } else if (!top_left.equals(other.top_left)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {

    final int primeNum = 31;
    int result = 1;
    // Uses the same fields as equals, so equal segments always hash alike. A null corner
    // contributes 0.
    result = primeNum * result + (bottom_right == null ? 0 : bottom_right.hashCode());
    result = primeNum * result + (top_left == null ? 0 : top_left.hashCode());

    return result;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("GeoSegment [");
    sb.append("top_left=");
    sb.append(top_left);
    sb.append(", bottom_right=");
    sb.append(bottom_right);
    sb.append("]");

    return sb.toString();
  }

}
