package miuix.folme;

public final class R {
    public static final class color {
        public static final int miuix_folme_color_blink_tint = 2131101810;
        public static final int miuix_folme_color_hover_tint = 2131101811;
        public static final int miuix_folme_color_touch_tint = 2131101814;
    }

    public static final class id {
        public static final int folme_tag_animator = 2131427971;
        public static final int miuix_animation_tag_hover_set_translation_x = 2131428319;
        public static final int miuix_animation_tag_is_dragging = 2131428321;
        public static final int miuix_animation_tag_touch_listener = 2131428326;
    }
}
