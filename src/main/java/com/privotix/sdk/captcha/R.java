package com.privotix.sdk.captcha;

public final class R
{
  private R() {}
  
  public static final class id
  {
    public static int main = 2131231310;
    
    private id() {}
  }
  
  public static final class layout
  {
    public static int activity_captcha = 2131427356;
    
    private layout() {}
  }
}
