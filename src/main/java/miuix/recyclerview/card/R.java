package miuix.recyclerview.card;

public final class R {

    public static final class array {
    }

    public static final class attr {
        public static final int cardGroupItemDragBackground;
        public static final int cardGroupItemDragShadowBackground;
        public static final int cardGroupItemForegroundEffect;
        public static final int cardGroupRadius;

        static {
            cardGroupItemDragBackground = 2130968893;
            cardGroupItemDragShadowBackground = 2130968894;
            cardGroupItemForegroundEffect = 2130968895;
            cardGroupRadius = 2130968904;
        }
    }

    public static final class bool {
    }

    public static final class color {
        public static final int miuix_color_transparent;

        static {
            miuix_color_transparent = 2131101657;
        }
    }

    public static final class dimen {
        public static final int miuix_recyclerview_card_group_radius;

        static {
            miuix_recyclerview_card_group_radius = 2131168719;
        }
    }

    public static final class drawable {
    }

    public static final class fraction {
    }

    public static final class id {
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class string {
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] ActionIconDrawable = new int[]{2130968656, 2130968657, 2130968658, 2130968659, 2130968660};
        public static final int[] BackgroundOutline = new int[]{16842755, 16843551};
        public static final int[] Capability = new int[]{2130970272, 2130970384};
        public static final int[] CardDrawable = new int[]{2130968760, 2130968908, 2130970125, 2130970129, 2130970132, 2130970136, 2130970281, 2130970534};
        public static final int[] CardStateDrawable = new int[]{2130968702, 2130968951, 2130969485, 2130969547, 2130969583, 2130969585, 2130969586, 2130970094, 2130970241, 2130970710, 2130970713, 2130970828};
        public static final int[] CardView = new int[]{16843071, 16843072, 16843105, 16843106, 16843107, 16843108, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968906, 2130968907, 2130968909, 2130969171, 2130969172, 2130969174, 2130969175, 2130969177, 2130970004, 2130970005, 2130970006, 2130970007, 2130970009, 2130970010, 2130970011, 2130970012, 2130970013, 2130970014, 2130970118};
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968719, 2130969693};
        public static final int[] FontFamily = new int[]{2130969494, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969487, 2130969501, 2130969502, 2130969503, 2130970787};
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int[] Level = new int[]{2130969905, 2130969924, 2130970593};
        public static final int[] MiuixInsets = new int[]{2130969977, 2130969978, 2130969979, 2130969980, 2130969981, 2130969982, 2130969983};
        public static final int[] MiuixManifest = new int[]{2130969786, 2130970022, 2130970071};
        public static final int[] MiuixManifestModule = new int[]{2130969238, 2130969905, 2130969924, 2130970071, 2130970593};
        public static final int[] MiuixManifestUsesSdk = new int[]{2130969905, 2130969924, 2130970593};
        public static final int[] MiuixSmoothContainerDrawable = new int[]{16843176, 16843177, 16843178, 16843179, 16843180, 16843604, 2130970009, 2130970012, 2130970014};
        public static final int[] MiuixSmoothContainerDrawable2 = new int[]{16843176, 16843177, 16843178, 16843179, 16843180, 16843604, 2130970008, 2130970009, 2130970012, 2130970014};
        public static final int[] MiuixSmoothFrameLayout = new int[]{16843176, 16843177, 16843178, 16843179, 16843180, 16843604, 2130970009, 2130970012};
        public static final int[] MiuixSmoothFrameLayout2 = new int[]{16843176, 16843177, 16843178, 16843179, 16843180, 16843604, 2130970008, 2130970009, 2130970012, 2130970014};
        public static final int[] MiuixSmoothGradientDrawable = new int[]{16843604, 2130970008, 2130970009, 2130970012, 2130970014};
        public static final int[] OutlineProvider = new int[]{16842755};
        public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969712, 2130970304, 2130970441, 2130970469};
        public static final int[] ResponsiveSpec = new int[]{16842960, 2130969328, 2130969553};
        public static final int[] ShadowWrapperLayout = new int[]{16843105, 16843106, 16843107, 16843108, 2130970858};
        public static final int[] SymbolDrawable = new int[]{16843692, 2130970546, 2130970547, 2130970548, 2130970549, 2130970550, 2130970551, 2130970552, 2130970553, 2130970554, 2130970555, 2130970556, 2130970557, 2130970558, 2130970559};
        public static final int[] Theme = new int[]{2130969059, 2130969060, 2130969062, 2130969067, 2130969068, 2130969070, 2130969071, 2130969073, 2130969076, 2130969078, 2130969083, 2130969087, 2130969088, 2130969090, 2130969091, 2130969092, 2130969093, 2130969095, 2130969099, 2130969101, 2130969109, 2130969114, 2130969116, 2130969117, 2130969119, 2130969121, 2130969123, 2130969124, 2130969126, 2130969127, 2130969128, 2130969131, 2130970291};
    }
}
