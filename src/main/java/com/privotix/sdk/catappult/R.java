package com.privotix.sdk.catappult;

public final class R
{
  private R() {}
}
