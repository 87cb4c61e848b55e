package com.mobile.legends;

public final class Manifest 
{
    public static final class permission 
	{
        public static final String C2D_MESSAGE = "com.mobile.legends.permission.C2D_MESSAGE";
    }
}
