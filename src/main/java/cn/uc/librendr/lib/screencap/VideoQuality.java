/*
 * Quality presets, each a fixed qmin and qmax pair read through getters; MEDIUM is the builder
 * default.
 */
package cn.uc.librendr.lib.screencap;

public enum VideoQuality {
  HIGHEST(13, 28), HIGH(23, 30), MEDIUM(23, 51), LOW(28, 51), LOWEST(35, 51);
  private int qmin;

  private int qmax;

  private VideoQuality(int qmin, int qmax) {
    this.qmin = qmin;
    this.qmax = qmax;
  }

  public int getQmax() {
    return qmax;
  }

  public int getQmin() {
    return qmin;
  }
}
