// Stand-in for the account SDK's callback interface (the maker's sign-in service, not in the
// project): MobaGameGSDKManager makes a proxy of it and reads each answer's HashMap in onResult,
// which the project's own callback type declares.
package com.welteren.gsdk.base;

import java.util.HashMap;

public interface IGSDKCallback extends com.weltara.sdk.gsdk.base.IGSDKCallback<HashMap<String, Object>> {
}
