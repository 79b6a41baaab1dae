package miuix.springback;

public final class R {

    public static final class attr {
    }

    public static final class bool {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class string {
        public static final int miuix_sbl_tracking_progress_labe_pull_to_refresh;
        public static final int miuix_sbl_tracking_progress_labe_refreshed;
        public static final int miuix_sbl_tracking_progress_labe_refreshing;
        public static final int miuix_sbl_tracking_progress_labe_release_to_refresh;
        public static final int miuix_sbl_tracking_progress_labe_up_nodata;
        public static final int miuix_sbl_tracking_progress_labe_up_none;
        public static final int miuix_sbl_tracking_progress_labe_up_refresh;
        public static final int miuix_sbl_tracking_progress_labe_up_refresh_fail;

        static {
            miuix_sbl_tracking_progress_labe_pull_to_refresh = 2131887157;
            miuix_sbl_tracking_progress_labe_refreshed = 2131887158;
            miuix_sbl_tracking_progress_labe_refreshing = 2131887159;
            miuix_sbl_tracking_progress_labe_release_to_refresh = 2131887160;
            miuix_sbl_tracking_progress_labe_up_nodata = 2131887161;
            miuix_sbl_tracking_progress_labe_up_none = 2131887162;
            miuix_sbl_tracking_progress_labe_up_refresh = 2131887163;
            miuix_sbl_tracking_progress_labe_up_refresh_fail = 2131887164;
        }
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int SpringBackLayout_emptyStateView = 0;
        public static final int SpringBackLayout_scrollOrientation = 1;
        public static final int SpringBackLayout_scrollableView = 2;
        public static final int SpringBackLayout_springBackMode = 3;

        public static final int[] ActionIconDrawable;
        public static final int[] Capability;
        public static final int[] ColorStateListItem;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;
        public static final int[] Level;
        public static final int[] MiuixInsets;
        public static final int[] MiuixManifest;
        public static final int[] MiuixManifestModule;
        public static final int[] MiuixManifestUsesSdk;
        public static final int[] ResponsiveSpec;
        public static final int[] SpringBackLayout;
        public static final int[] SymbolDrawable;
        public static final int[] Theme;

        static {
            ActionIconDrawable = new int[]{2130968656, 2130968657, 2130968658, 2130968659, 2130968660};
            Capability = new int[]{2130970272, 2130970384};
            ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968719, 2130969693};
            FontFamily = new int[]{2130969494, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500};
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969487, 2130969501, 2130969502, 2130969503, 2130970787};
            GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColorItem = new int[]{16843173, 16844052};
            Level = new int[]{2130969905, 2130969924, 2130970593};
            MiuixInsets = new int[]{2130969977, 2130969978, 2130969979, 2130969980, 2130969981, 2130969982, 2130969983};
            MiuixManifest = new int[]{2130969786, 2130970022, 2130970071};
            MiuixManifestModule = new int[]{2130969238, 2130969905, 2130969924, 2130970071, 2130970593};
            MiuixManifestUsesSdk = new int[]{2130969905, 2130969924, 2130970593};
            ResponsiveSpec = new int[]{16842960, 2130969328, 2130969553};
            SpringBackLayout = new int[]{2130969334, 2130970327, 2130970331, 2130970460};
            SymbolDrawable = new int[]{
                    16843692,
                    2130970546,
                    2130970547,
                    2130970548,
                    2130970549,
                    2130970550,
                    2130970551,
                    2130970552,
                    2130970553,
                    2130970554,
                    2130970555,
                    2130970556,
                    2130970557,
                    2130970558,
                    2130970559
            };
            Theme = new int[]{
                    2130969059,
                    2130969060,
                    2130969062,
                    2130969067,
                    2130969068,
                    2130969070,
                    2130969071,
                    2130969073,
                    2130969076,
                    2130969078,
                    2130969083,
                    2130969087,
                    2130969088,
                    2130969090,
                    2130969091,
                    2130969092,
                    2130969093,
                    2130969095,
                    2130969099,
                    2130969101,
                    2130969109,
                    2130969114,
                    2130969116,
                    2130969117,
                    2130969119,
                    2130969121,
                    2130969123,
                    2130969124,
                    2130969126,
                    2130969127,
                    2130969128,
                    2130969131,
                    2130970291
            };
        }
    }
}
