// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): its second React package slot, with no modules.
package g.ugg.internal;

/**
 * The framework library's second React package slot; it adds no modules of its own.
 */
public class UggExtraReactPackage extends UggReactPackage {
}
