// Stand-in for Play asset delivery's pack manager: the installed packs by name (see AssetPackManagerFactory).
package com.google.android.play.core.assetpacks;

import java.util.Map;

public interface AssetPackManager {
    Map<String, AssetPackLocation> getPackLocations();
}
