// Stand-in for the maker's RN-framework library (game.ugg.internal, not served by any registry): the engine facts Unity registers.
package game.ugg.internal;

/**
 * What the Unity side told the RN layer about the engine when it registered.
 */
public class RNEnvironment {
    public static boolean astcSupport;
    public static String unityVersion;
}
