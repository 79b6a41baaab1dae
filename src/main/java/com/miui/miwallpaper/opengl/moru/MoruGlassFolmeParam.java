/*
 * Maps a glass id to a fresh set of miuix animation settings for two animated values,
 * "uNormalOffsetX" and "progress". MoruGlassFolme holds five AnimConfig objects (ease per value)
 * and eight AnimState targets. The targets pair with the configs by name: screen-on, show, hide,
 * next and fast. Each concrete subclass fills all thirteen fields in its constructor. Most offsets
 * are built from MoruGlassParam.getValueByIndex(id).offsetX, so they read that value when the
 * object is built. getMoruGlassFolmeParamByGlassId picks the subclass and returns PINSTRIPE for id
 * 0 and for any id it does not list.
 */
package com.miui.miwallpaper.opengl.moru;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.utils.EaseManager;

/**
 * All the glass classes are inner, non-static classes, so each one needs a MoruGlassFolmeParam
 * instance to be created. The factory method below supplies that instance implicitly.
 */
public class MoruGlassFolmeParam {

    /**
     * The fields are public and not final, and their only initialization is in a subclass
     * constructor. Code that takes one of these objects can therefore reassign any config or state
     * after the factory returns it.
     */
    public abstract class MoruGlassFolme {
        /**
         * Each of the five configs sets its own ease per property through setSpecial. In every
         * subclass, the show, hide, next and fast configs use the same numbers. Only
         * lightScreenConfig's "uNormalOffsetX" ease differs: 2 in most classes and 1.6 in PRISM.
         */
        public AnimConfig lightScreenConfig;
        public AnimConfig showConfig;
        public AnimConfig hideConfig;
        public AnimConfig nextConfig;
        public AnimConfig fastConfig;
        /**
         * Every state sets both "uNormalOffsetX" and "progress". A start state gives where an
         * animation begins, and an end state gives where it settles. Hide and next have only end
         * states here.
         */
        public AnimState animScreenOnStartState;
        public AnimState animScreenOnEndState;
        public AnimState animShowStartState;
        public AnimState animShowEndState;
        public AnimState animHideEndState;
        public AnimState animNextEndState;
        public AnimState animFastStartState;
        public AnimState animFastEndState;
    }

    /**
     * Used for glass id 1. Its forward step is 0.335 past the base offset, and its screen-on
     * animation starts at the fixed offset -0.67.
     */
    public class THICK_STRIPE extends MoruGlassFolme {//glass_id = 1;

        /**
         * Every config gives "progress" a different ease from "uNormalOffsetX". In hide, for
         * example, the offset uses (0.95, 0.43) and progress uses (0.95, 0.23). showConfig is the
         * only config that passes a non-empty float array ({0.4f}) for "progress".
         */
        THICK_STRIPE() {
            (lightScreenConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 2), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35), new float[0]);
            (showConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.65), new float[]{0.4f});
            (hideConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 0.95, 0.43), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 0.95, 0.23), new float[0]);
            (nextConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 1), new float[0]);
            (fastConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1.4), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35), new float[0]);
            // Unlike the other states, the screen-on start uses a literal offset rather than a
            // base offset. It begins at -0.67 with progress already at 1, and then moves to the
            // base offset of index 1.
            animScreenOnStartState = new AnimState().add("uNormalOffsetX", -0.67f)
                    .add("progress", 1f);
            animScreenOnEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(1).offsetX)
                    .add("progress", 1f);
            // Show begins at the base offset with progress 0 and ends 0.335 further along with
            // progress 1. If the base offsetX were 0.1, the offset would run from 0.1 to 0.435.
            animShowStartState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(1).offsetX)
                    .add("progress", 0f);
            animShowEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(1).offsetX + 0.335f)
                    .add("progress", 1f);
            // Hide settles only 0.2 past the base offset and drops progress back to 0. With a base
            // of 0.1 it would end at 0.3, not at the 0.435 where show ends.
            animHideEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(1).offsetX + 0.200f)
                    .add("progress", 0f);
            // Next ends at the same target as show and fast, base + 0.335 with progress 1, but it
            // is driven by the slower nextConfig ease.
            animNextEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(1).offsetX + 0.335f)
                    .add("progress", 1f);
            // Fast starts at the base offset with progress already 1, so only the offset animates,
            // out to base + 0.335.
            animFastStartState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(1).offsetX)
                    .add("progress", 1f);
            animFastEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(1).offsetX + 0.335f)
                    .add("progress", 1f);
        }
    }

    /**
     * Used for glass id 2. It differs from the other classes in three ways: the screen-on offset
     * ease is 1.6 instead of 2, screen-on starts at -0.5, and the forward step is 0.5 instead of
     * 0.335.
     */
    public class PRISM extends MoruGlassFolme {//glass_id = 2;

        PRISM() {
            (lightScreenConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1.6), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35), new float[0]);
            (showConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.65), new float[]{0.4f});
            (hideConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 0.95, 0.43), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 0.95, 0.23), new float[0]);
            (nextConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 1), new float[0]);
            (fastConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1.4), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35), new float[0]);
            animScreenOnStartState = new AnimState().add("uNormalOffsetX", -0.5f)
                    .add("progress", 1f);
            animScreenOnEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(2).offsetX)
                    .add("progress", 1f);
            animShowStartState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(2).offsetX)
                    .add("progress", 0f);
            // Here the show, next and fast targets all sit 0.5 past the base offset of index 2.
            // Hide still ends at base + 0.2 with progress 0.
            animShowEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(2).offsetX + 0.500f)
                    .add("progress", 1f);
            animHideEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(2).offsetX + 0.200f)
                    .add("progress", 0f);
            // This is the same base + 0.5 target as show, but the sum is written with a double
            // literal (0.500), while the other states use float literals.
            animNextEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(2).offsetX + 0.500)
                    .add("progress", 1f);
            animFastStartState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(2).offsetX)
                    .add("progress", 1f);
            animFastEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(2).offsetX + 0.500f)
                    .add("progress", 1f);
        }
    }

    /**
     * Used for glass id 3. Its values match THICK_STRIPE except that the screen-on start offset is
     * -0.6 and every base offset comes from index 3.
     */
    public class THIN_LINE extends MoruGlassFolme {//glass_id = 3;

        THIN_LINE() {
            (lightScreenConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 2), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35), new float[0]);
            (showConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.65), new float[]{0.4f});
            (hideConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 0.95, 0.43), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 0.95, 0.23), new float[0]);
            (nextConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 1), new float[0]);
            (fastConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1.4), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35), new float[0]);
            animScreenOnStartState = new AnimState().add("uNormalOffsetX", -0.6f)
                    .add("progress", 1f);
            animScreenOnEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(3).offsetX)
                    .add("progress", 1f);
            animShowStartState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(3).offsetX)
                    .add("progress", 0f);
            animShowEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(3).offsetX + 0.335f)
                    .add("progress", 1f);
            animHideEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(3).offsetX + 0.200f)
                    .add("progress", 0f);
            animNextEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(3).offsetX + 0.335f)
                    .add("progress", 1f);
            animFastStartState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(3).offsetX)
                    .add("progress", 1f);
            animFastEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(3).offsetX + 0.335f)
                    .add("progress", 1f);
        }
    }

    /**
     * Used for glass id 4. Its values match THIN_LINE exactly except that the base offsets come
     * from index 4.
     */
    public class CORRUGATION extends MoruGlassFolme {//glass_id = 4;

        CORRUGATION() {
            (lightScreenConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 2), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35), new float[0]);
            (showConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.65), new float[]{0.4f});
            (hideConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 0.95, 0.43), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 0.95, 0.23), new float[0]);
            (nextConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 1), new float[0]);
            (fastConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1.4), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35), new float[0]);
            animScreenOnStartState = new AnimState().add("uNormalOffsetX", -0.6f)
                    .add("progress", 1f);
            animScreenOnEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(4).offsetX)
                    .add("progress", 1f);
            animShowStartState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(4).offsetX)
                    .add("progress", 0f);
            animShowEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(4).offsetX + 0.335f)
                    .add("progress", 1f);
            animHideEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(4).offsetX + 0.200f)
                    .add("progress", 0f);
            animNextEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(4).offsetX + 0.335f)
                    .add("progress", 1f);
            animFastStartState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(4).offsetX)
                    .add("progress", 1f);
            animFastEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(4).offsetX + 0.335f)
                    .add("progress", 1f);
        }
    }

    /**
     * Used for glass id 0 and as the fallback. Its forward step is 0.4: show, next and fast all
     * end at base + 0.4 of index 0, while hide ends at base + 0.2.
     */
    public class PINSTRIPE extends MoruGlassFolme {//glass_id = 0, also used for any unknown id

        PINSTRIPE() {
            (lightScreenConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 2), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35), new float[0]);
            (showConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.65), new float[]{0.4f});
            (hideConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 0.95, 0.43), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 0.95, 0.23), new float[0]);
            (nextConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 1), new float[0]);
            (fastConfig = new AnimConfig())
                    .setSpecial("uNormalOffsetX", EaseManager.getStyle(-2, 1, 1.4), new float[0])
                    .setSpecial("progress", EaseManager.getStyle(-2, 1, 0.35), new float[0]);
            animScreenOnStartState = new AnimState().add("uNormalOffsetX", -0.6f)
                    .add("progress", 1f);
            animScreenOnEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(0).offsetX)
                    .add("progress", 1f);
            animShowStartState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(0).offsetX)
                    .add("progress", 0f);
            animShowEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(0).offsetX + 0.400f)
                    .add("progress", 1f);
            animHideEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(0).offsetX + 0.200f)
                    .add("progress", 0f);
            // The fast states are assigned before the next state here, unlike in the other
            // classes. The order has no effect, because each assignment only builds an independent
            // state from the index-0 base offset.
            animFastStartState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(0).offsetX)
                    .add("progress", 1f);
            animFastEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(0).offsetX + 0.400f)
                    .add("progress", 1f);
            animNextEndState = new AnimState().add("uNormalOffsetX", MoruGlassParam.getValueByIndex(0).offsetX + 0.400f)
                    .add("progress", 1f);
        }
    }

    /**
     * Returns a new object on every call, so callers never share state objects. Each call also
     * reads MoruGlassParam.getValueByIndex again for each state it builds.
     */
    public MoruGlassFolme getMoruGlassFolmeParamByGlassId(int glassId) {
        switch (glassId) {
            // Id 0 breaks out of the switch rather than returning here, so it reaches the
            // PINSTRIPE return at the end, the same as an unlisted id.
            case 0:
                break;
            case 1:
                return new THICK_STRIPE();
            case 2:
                return new PRISM();
            case 3:
                return new THIN_LINE();
            case 4:
                return new CORRUGATION();
        }
        // Reached for id 0 and for any id other than 1 to 4, including negatives. For example,
        // glassId 7 or -1 returns PINSTRIPE.
        return new PINSTRIPE();
    }
}
