/*
 * Maps each capture effect to the ordinal of a native filter set, read back through getId.
 */
package cn.uc.librendr.lib.screencap;

import cn.uc.librendr.lib.jni.FilterSetId;

public enum Effect {
  AMAZING(FilterSetId.FILTER_SET_AMAZING.getOrdinal()),
  PULSE(FilterSetId.FILTER_PULSE.getOrdinal()),
  GRAYSCALE(FilterSetId.FILTER_GRAYSCALE.getOrdinal());

  private final int id;

  Effect(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }
}
