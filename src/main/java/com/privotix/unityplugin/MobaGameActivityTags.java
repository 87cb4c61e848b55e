/*
 * Integer codes shared across the plugin. InAppUpdateProxy passes MAIN_APP_UPDATE_FLOW as the
 * update flow's request code and matches it again in onActivityResult.
 */
package com.privotix.unityplugin;

public class MobaGameActivityTags 
{
	public final static int MAIN_ALIVE_NORMAL      =  100;
	public final static int MAIN_ALIVE_KILL_UNITY  =  200;
	public final static int MAIN_START_UNITY       =  400;
	public final static int MAIN_RESTART_UNITY     =  500;
	public final static int UNITY_RESTART          = 3000;
	public final static int UNITY_KILL             = 6000;
	public final static int UNITY_DESTROYED        = 2000;
	public final static int MAIN_KILL              =  600;
	public final static int MAIN_PUSH_CALLBACK     =  700;
	public final static int MAIN_APP_UPDATE_FLOW   = 7000;

	/**
	 * The push codes form a block: ADD, REMOVE and REMOVE_ALL are START plus 1, 2 and 3 (30001 to
	 * 30003), and END is 30100.
	 */
	public final static int MAIN_ALIVE_PUSH_START = 30000;
	public final static int MAIN_ALIVE_PUSH_ADD = MAIN_ALIVE_PUSH_START + 1;
	public final static int MAIN_ALIVE_PUSH_REMOVE = MAIN_ALIVE_PUSH_START + 2;
	public final static int MAIN_ALIVE_PUSH_REMOVE_ALL = MAIN_ALIVE_PUSH_START + 3;
	public final static int MAIN_ALIVE_PUSH_END = MAIN_ALIVE_PUSH_START + 100;

	public final static int REQUEST_CATAPPULTPAY_BUY = 8001;
	public final static int GOOGLE_DYNAMICDELIVERY_REQUEST_CODE = 8000;
	public final static int REQUEST_SYSTEM_RECORD_SCREEN = 8500;
}
