/*
 * Lists filter identifiers whose declaration positions serve as the integer ids given to native
 * code. MediaMuxer turns arrays of them into int arrays through getOrdinal, and fromOrdinal maps
 * an id back to a constant.
 */
package cn.uc.librendr.lib.jni;

/**
 * Adding, removing or reordering constants changes the ids that native code receives, so new
 * entries belong at the end, before the closing semicolon.
 */
public enum FilterSetId {
    FILTER_SET_NONE(""                            ),
    FILTER_SET_AMAZING(""                         ),
    FILTER_SET_FAST_MOTION(""                     ),
    FILTER_SET_SLOW_MOTION(""                     ),
    FILTER_SET_ZOOMIN(""                          ),
    FILTER_SET_SHAKE(""                           ),
    FILTER_SET_SHAKE_IN(""                        ),
    FILTER_BLUR_HORIZONTAL(""                     ),
    FILTER_BLUR_VERTICAL(""                       ),
    FILTER_BRIGHTNESS(""                          ),
    FILTER_BULGE_DISTORTION(""                    ),
    FILTER_CGA_COLOR_SPACE(""                     ),
    FILTER_COLOR_INVERT(""                        ),
    FILTER_CONTRAST(""                            ),
    FILTER_CROSS_HATCH(""                         ),
    FILTER_FAST_MOTION(""                         ),
    FILTER_GLASS_SHPERE(""                        ),
    FILTER_GRAYSCALE(""                           ),
    FILTER_HALF_TONE(""                           ),
    FILTER_HIGHLIGHT_SHADOW(""                    ),
    FILTER_HUE(""                                 ),
    FILTER_KUWAHARA(""                            ),
    FILTER_LAPLACIAN(""                           ),
    FILTER_LEVELS(""                              ),
    FILTER_MONOCHROME(""                          ),
    FILTER_PIXELATION(""                          ),
    FILTER_POSTERIZE(""                           ),
    FILTER_PULSE(""                               ),
    FILTER_RGB(""                                 ),
    FILTER_ROTATE(""                              ),
    FILTER_SATURATION(""                          ),
    FILTER_SEPIA(""                               ),
    FILTER_SLOW_MOTION(""                         ),
    FILTER_SHARPEN(""                             ),
    FILTER_SPHERE_REFRACTION(""                   ),
    FILTER_STYLIZE(""                             ),
    FILTER_TEXTURE_MAPPING(""                     ),
    FILTER_TOON(""                                ),
    FILTER_VIDEO_OVERLAY(""                       ),
    FILTER_VIGNETTE(""                            ),
    FILTER_WHITE_BALANCE(""                       ),
    FILTER_ZOOM_PAN(""                            ),
    FILTER_SHIFT_RGB(""                           ),
    FILTER_SPLIT_WINDOW(""                        ),
    FILTER_PARTICLE_SYSTEM(""                     ),
    FILTER_PARTICLE_FIRE(""                       ),
    FILTER_CARTOON(""                             ),
    FILTER_VIDEO_OVERLAY_MIX(""                   ),
    FILTER_FOCUS(""                               ),
    FILTER_WAVE(""                                ),
    FILTER_PUNCHLINE(""                           ),
    FILTER_FRAME_SHIFT(""                         ),
    FILTER_TRAP(""                                ),
    FILTER_TEXT(""                                ),
    FILTER_TEST(""                                ),
    ;

    private final String label;

    FilterSetId(String label) {
        this.label = label;
    }

    /**
     * Public wrapper so callers and MediaMuxer go through one accessor for the id, which equals
     * the declaration index.
     */
    public final int getOrdinal() {
        return ordinal();
    }

    /**
     * Rejects anything outside 0 to 54, the 55 declared constants: 0 gives FILTER_SET_NONE, 4
     * gives FILTER_SET_ZOOMIN, and 55 or -1 throws IndexOutOfBoundsException.
     */
    public final static FilterSetId fromOrdinal(int id) {
        if (id < 0 || id >= values().length) {
            throw new IndexOutOfBoundsException("Invalid ordinal");
        }
        // values() builds a fresh array on each call, so this method allocates twice per lookup.
        return values()[id];
    }
}
