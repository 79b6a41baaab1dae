/*
 * Holds fixed clock and status-bar layout measurements as shared static instances of small
 * ClockDesign subclasses. Each subclass constructor takes only the measurements its style uses and
 * passes zero for every other field of the base class. Callers read the public fields of these
 * constants directly, so one instance is seen by every reader.
 */
package com.miui.miwallpaper.material.utils.clockdesign;

public class ClockDesignInfo {
    /**
     * Becomes top 50, bottom 310, left 0, right 0, width 392, height 241. The field is not final,
     * so any code can swap in another instance, and every later reader then sees the new one.
     */
    public static ClassicDesign CLASSIC_CLOCK_DESIGN = new ClassicDesign(50f, 310f, 392f, 241f);
    /**
     * Same top, bottom and width as CLASSIC_CLOCK_DESIGN, but its height is 0. It is also not
     * final and can be reassigned.
     */
    public static ClassicDesign CLASSIC_PLUS_DESIGN = new ClassicDesign(50f, 310f, 392f, 0f);
    // design for an original Classic clock
    public static final ClassicDesign CLASSIC_MAX_CLOCK_DESIGN = new ClassicDesign(274f, 514f, 392f, 240f);
    /**
     * For this constant and the others in the MAX group, bottom minus top equals height: 688 - 388
     * = 300 here, and 514 - 274 = 240 for the constant above.
     */
    public static final ClassicDesign CLASSIC_MAX_CLOCK_DESIGN_PAD = new ClassicDesign(388f, 688f, 500f, 300f);
    public static final ClassicDesign CLASSIC_MAX_CLOCK_DESIGN_PAD_LANSCAPE = new ClassicDesign(187f, 487f, 500f, 300f);
    public static final ClassicDesign CLASSIC_MAX_CLOCK_DESIGN_FOLD = new ClassicDesign(249f, 489f, 392f, 240f);
    public static final ClassicDesign CLASSIC_MAX_CLOCK_DESIGN_FOLD_LANSCAPE = new ClassicDesign(207f, 447f, 392f, 240f);

    /**
     * Only width 320 and height 560 are set; all four edge fields stay 0. This field is not final
     * either.
     */
    public static RhombusDesign RHOMBUS_CLOCK_DESIGN = new RhombusDesign(320f, 560f);

    //design for an original magazine clock
    public static final MagazineDesign MAGAZINE_A_SCRIPT_DESIGN = new MagazineDesign(56f, 392f, 365f);
    /**
     * MagazineDesign leaves bottom at 0. These clock variants differ only in top, while width
     * stays 392 and height stays 160.
     */
    public static final MagazineDesign MAGAZINE_A_CLOCK_DESIGN = new MagazineDesign(536f, 392f, 160f);
    public static final MagazineDesign MAGAZINE_A_CLOCK_DESIGN_PAD = new MagazineDesign(771f, 392f, 160f);
    public static final MagazineDesign MAGAZINE_A_CLOCK_DESIGN_PAD_LANDSCAPE = new MagazineDesign(467f, 392f, 160f);
    public static final MagazineDesign MAGAZINE_A_CLOCK_DESIGN_FOLD = new MagazineDesign(474f, 392f, 160f);
    public static final MagazineDesign MAGAZINE_A_CLOCK_DESIGN_FOLD_LANDSCAPE = new MagazineDesign(424f, 392f, 160f);
    public static final MagazineDesign MAGAZINE_B_SCRIPT_DESIGN = new MagazineDesign(320f, 392f, 320f);
    public static final MagazineDesign MAGAZINE_B_SCRIPT_DESIGN_PAD = new MagazineDesign(674f, 392f, 320f);
    /**
     * Width is 0 here, unlike the other magazine constants.
     */
    public static final MagazineDesign MAGAZINE_B_CLOCK_DESIGN = new MagazineDesign(79f, 0f, 80f);

    //design for an original eastern minimalist clock
    public static final EasternClockDesign EASTERN_A_CLOCK_DESIGN = new EasternClockDesign(141f, 601f, 300f);
    /**
     * Eastern designs set no height. Each A variant keeps bottom minus top at 460 (601 - 141, 799
     * - 339) and only moves the block vertically.
     */
    public static final EasternClockDesign EASTERN_A_CLOCK_DESIGN_PAD = new EasternClockDesign(339f, 799f, 300f);
    public static final EasternClockDesign EASTERN_A_CLOCK_DESIGN_PAD_LANDSCAPE = new EasternClockDesign(110f, 570f, 300f);
    public static final EasternClockDesign EASTERN_A_CLOCK_DESIGN_FOLD = new EasternClockDesign(149f, 609f, 300f);
    public static final EasternClockDesign EASTERN_A_CLOCK_DESIGN_FOLD_LANDSCAPE = new EasternClockDesign(118f, 578f, 300f);
    /**
     * For the B variants, bottom minus top is 600 (639 - 39). The PAD variants use 640 (813 - 173)
     * and width 220.
     */
    public static final EasternClockDesign EASTERN_B_CLOCK_DESIGN = new EasternClockDesign(39f, 639f, 200f);
    public static final EasternClockDesign EASTERN_B_CLOCK_DESIGN_PAD = new EasternClockDesign(173f, 813f, 220f);
    public static final EasternClockDesign EASTERN_B_CLOCK_DESIGN_PAD_LANDSCAPE = new EasternClockDesign(34f, 674f, 220f);
    public static final EasternClockDesign EASTERN_B_CLOCK_DESIGN_FOLD = new EasternClockDesign(42f, 642f, 200f);
    public static final EasternClockDesign EASTERN_B_CLOCK_DESIGN_FOLD_LANDSCAPE = new EasternClockDesign(42f, 642f, 200f);
    /**
     * Every C variant keeps bottom minus top at 486, for example 624 - 138.
     */
    public static final EasternClockDesign EASTERN_C_CLOCK_DESIGN = new EasternClockDesign(138f, 624f, 220f);
    public static final EasternClockDesign EASTERN_C_CLOCK_DESIGN_PAD = new EasternClockDesign(326f, 812f, 220f);
    public static final EasternClockDesign EASTERN_C_CLOCK_DESIGN_PAD_LANDSCAPE = new EasternClockDesign(113f, 599f, 220f);
    public static final EasternClockDesign EASTERN_C_CLOCK_DESIGN_FOLD = new EasternClockDesign(150f, 636f, 220f);
    public static final EasternClockDesign EASTERN_C_CLOCK_DESIGN_FOLD_LANDSCAPE = new EasternClockDesign(105f, 591f, 220f);

    /**
     * Every DESIGN2 variant keeps bottom minus top at 560, for example 646 - 86, with width 260.
     */
    public static final EasternClockDesign EASTERN_C_CLOCK_DESIGN2 = new EasternClockDesign(86f, 646f, 260f);
    public static final EasternClockDesign EASTERN_C_CLOCK_DESIGN2_PAD = new EasternClockDesign(289f, 849f, 260f);
    public static final EasternClockDesign EASTERN_C_CLOCK_DESIGN2_PAD_LANDSCAPE = new EasternClockDesign(76f, 636f, 260f);
    public static final EasternClockDesign EASTERN_C_CLOCK_DESIGN2_FOLD = new EasternClockDesign(113f, 673f, 260f);
    public static final EasternClockDesign EASTERN_C_CLOCK_DESIGN2_FOLD_LANDSCAPE = new EasternClockDesign(47f, 607f, 260f);

    //design for an original oversized style capsule clock
    public static final OversizeACapsuleDesign OVERSIZE_A_CAPSULE_DESIGN = new OversizeACapsuleDesign(74f, 257f);


    /**
     * Only height is set; every other field is 0.
     */
    public static final StatusBarDesign STATUS_BAR_DESIGN = new StatusBarDesign(50f);
    public static final StatusBarDesign STATUS_BAR_DESIGN_FLIP_SMALL_SCREEN = new StatusBarDesign(40f);

    /**
     * Common holder for all six measurements. The fields are public and mutable, so writing to one
     * changes that value for every user of the shared constant.
     */
    public abstract static class ClockDesign {
        public float top;
        public float bottom;
        public float left;
        public float right;
        public float width;
        public float height;

        /**
         * Stores the arguments in the given order: top, bottom, left, right, width, height.
         * Subclasses rely on this order when they fill unused slots with 0.
         */
        public ClockDesign(float top, float bottom, float left, float right, float width, float height) {
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
            this.width = width;
            this.height = height;
        }
    }

    public static class ClassicDesign extends ClockDesign {
        /**
         * Left and right are fixed at 0.
         */
        public ClassicDesign(float top, float bottom, float width, float height) {
            super(top, bottom, 0f, 0f, width, height);
        }
    }

    /**
     * Fixes all four edges at 0.
     */
    public static class RhombusDesign extends ClockDesign {
        public RhombusDesign(float width, float height) {
            super(0f, 0f, 0f, 0f, width, height);
        }
    }

    /**
     * Bottom, left and right are fixed at 0.
     */
    public static class MagazineDesign extends ClockDesign {
        public MagazineDesign(float top, float width, float height) {
            super(top, 0f, 0f, 0f, width, height);
        }
    }

    public static class EasternClockDesign extends ClockDesign {
        /**
         * Height is fixed at 0, so any size this style needs comes from top, bottom and width.
         */
        public EasternClockDesign(float top, float bottom, float width) {
            super(top, bottom, 0f, 0f, width, 0f);
        }
    }

    public static class OversizeACapsuleDesign extends ClockDesign {
        /**
         * Fixes all four edges at 0.
         */
        public OversizeACapsuleDesign(float width, float height) {
            super(0f, 0f, 0f, 0f, width, height);
        }
    }

    public static class StatusBarDesign extends ClockDesign {
        /**
         * Fixes every field except height at 0.
         */
        public StatusBarDesign(float height) {
            super(0f, 0f, 0f, 0f, 0f, height);
        }
    }

}
