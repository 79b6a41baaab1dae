package com.android.systemui.miui;

public final class R {
    public static final class anim {
    }

    public static final class attr {
    }

    public static final class bool {
        public static final int battery_meter_mask_charging = 2131034119;
        public static final int battery_meter_mask_progress = 2131034120;
        public static final int battery_meter_progress_gravity_start = 2131034121;
        public static final int battery_meter_progress_oriention_portrait = 2131034122;
    }

    public static final class color {
    }

    public static final class dimen {
        public static final int battery_meter_path_to_dp = 2131165434;
        public static final int battery_meter_progress_center_left_offset = 2131165435;
        public static final int battery_meter_progress_mask_scale_path_to_dp = 2131165438;
    }

    public static final class drawable {
        public static final int battery_meter = 2131231832;
        public static final int battery_meter_bg = 2131231833;
        public static final int battery_meter_bg_dark = 2131231834;
        public static final int battery_meter_charging = 2131231835;
        public static final int battery_meter_charging_mask = 2131231837;
        public static final int battery_meter_progress_charging = 2131231838;
        public static final int battery_meter_progress_charging_dark = 2131231839;
        public static final int battery_meter_progress_charging_digit = 2131231840;
        public static final int battery_meter_progress_charging_digit_dark = 2131231841;
        public static final int battery_meter_progress_low = 2131231843;
        public static final int battery_meter_progress_low_dark = 2131231844;
        public static final int battery_meter_progress_low_digit = 2131231845;
        public static final int battery_meter_progress_low_digit_dark = 2131231846;
        public static final int battery_meter_progress_mask = 2131231847;
        public static final int battery_meter_progress_normal = 2131231848;
        public static final int battery_meter_progress_normal_dark = 2131231849;
        public static final int battery_meter_progress_normal_digit = 2131231850;
        public static final int battery_meter_progress_normal_digit_dark = 2131231851;
        public static final int battery_meter_progress_power_save = 2131231852;
        public static final int battery_meter_progress_power_save_dark = 2131231853;
        public static final int battery_meter_progress_power_save_digit = 2131231854;
        public static final int battery_meter_progress_power_save_digit_dark = 2131231855;
        public static final int battery_meter_quick_charging = 2131231856;
        public static final int battery_meter_quick_charging_mask = 2131231858;
    }

    public static final class id {
        public static final int background = 2131427525;
        public static final int progress = 2131428519;
    }

    public static final class integer {
        public static final int battery_meter_progress_mask_max = 2131492874;
        public static final int battery_meter_progress_mask_min = 2131492875;
    }

    public static final class interpolator {
    }

    public static final class layout {
    }

    public static final class string {
        public static final int battery_meter_charging_mask_path = 2131886229;
        public static final int battery_meter_progress_mask_path = 2131886231;
        public static final int battery_meter_quick_charging_mask_path = 2131886233;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] ActionBar = {16842754, 16842964, 16843040, 16843049, 16843072, 16843093, 16843233, 16843454, 16843471, 16843472, 16843473, 16843474, 16843512, 16843513, 16843545, 16843549, 16843565, 16843658, 16843659, 2130968593, 2130968601, 2130968627, 2130968759, 2130968770, 2130968771, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969212, 2130969216, 2130969277, 2130969278, 2130969329, 2130969377, 2130969378, 2130969380, 2130969547, 2130969556, 2130969571, 2130969572, 2130969599, 2130969629, 2130969664, 2130969819, 2130970075, 2130970083, 2130970084, 2130970172, 2130970258, 2130970259, 2130970300, 2130970395, 2130970520, 2130970524, 2130970566, 2130970714, 2130970716, 2130970718, 2130970731, 2130970780};
        public static final int[] ActionBarLayout = {16842931};
        public static final int[] ActionMenuItemView = {16843071, 2130969701};
        public static final int[] ActionMenuView = new int[0];
        public static final int[] ActionMode = {16842964, 16843072, 16843093, 16843512, 16843513, 16843659, 2130968665, 2130968759, 2130968770, 2130969040, 2130969380, 2130969547, 2130970524, 2130970731};
        public static final int[] ActivityChooserView = {2130969375, 2130969639};
        public static final int[] AlertDialog = {16842994, 2130968863, 2130968873, 2130969579, 2130969708, 2130969800, 2130969801, 2130970069, 2130970261, 2130970399, 2130970411};
        public static final int[] AnimatedStateListDrawableCompat = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] AnimatedStateListDrawableItem = {16842960, 16843161};
        public static final int[] AnimatedStateListDrawableTransition = {16843161, 16843849, 16843850, 16843851};
        public static final int[] AppCompatImageView = {16843033, 2130970468, 2130970709, 2130970711};
        public static final int[] AppCompatSeekBar = {16843074, 2130970702, 2130970703, 2130970704};
        public static final int[] AppCompatTextHelper = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        public static final int[] AppCompatTextView = {16842804, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130969296, 2130969297, 2130969298, 2130969299, 2130969301, 2130969302, 2130969303, 2130969304, 2130969333, 2130969440, 2130969488, 2130969502, 2130969706, 2130969792, 2130970599, 2130970668};
        public static final int[] AppCompatTheme = {16842839, 16842926, 2130968589, 2130968599, 2130968609, 2130968622, 2130968625, 2130968631, 2130968636, 2130968639, 2130968643, 2130968644, 2130968652, 2130968653, 2130968654, 2130968663, 2130968664, 2130968666, 2130968669, 2130968670, 2130968671, 2130968673, 2130968674, 2130968675, 2130968677, 2130968678, 2130968679, 2130968681, 2130968682, 2130968683, 2130968684, 2130968686, 2130968687, 2130968688, 2130968706, 2130968711, 2130968712, 2130968713, 2130968714, 2130968747, 2130968819, 2130968852, 2130968854, 2130968855, 2130968856, 2130968858, 2130968877, 2130968878, 2130968950, 2130968964, 2130969056, 2130969057, 2130969058, 2130969063, 2130969064, 2130969065, 2130969067, 2130969101, 2130969103, 2130969130, 2130969181, 2130969249, 2130969261, 2130969266, 2130969280, 2130969288, 2130969309, 2130969312, 2130969317, 2130969318, 2130969326, 2130969571, 2130969613, 2130969796, 2130969797, 2130969798, 2130969799, 2130969804, 2130969806, 2130969807, 2130969808, 2130969809, 2130969810, 2130969811, 2130969812, 2130969813, 2130970140, 2130970143, 2130970144, 2130970171, 2130970177, 2130970278, 2130970284, 2130970285, 2130970286, 2130970342, 2130970352, 2130970358, 2130970359, 2130970445, 2130970449, 2130970540, 2130970622, 2130970624, 2130970625, 2130970626, 2130970628, 2130970629, 2130970630, 2130970631, 2130970645, 2130970655, 2130970736, 2130970737, 2130970739, 2130970740, 2130970809, 2130970829, 2130970831, 2130970832, 2130970839, 2130970840, 2130970841, 2130970842, 2130970850, 2130970851, 2130970852};
        public static final int[] ButtonBarLayout = {2130968718};
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968719, 2130969693};
        public static final int[] CompoundButton = {16843015, 2130968860, 2130968879, 2130968880};
        public static final int[] DrawerArrowToggle = {2130968738, 2130968742, 2130968795, 2130969055, 2130969300, 2130969523, 2130970442, 2130970683};
        public static final int[] FontFamily = {2130969494, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969487, 2130969501, 2130969502, 2130969503, 2130970787};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int[] LinearLayoutCompat = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969278, 2130969283, 2130969914, 2130970391};
        public static final int[] LinearLayoutCompat_Layout = {16842931, 16842996, 16842997, 16843137};
        public static final int[] ListPopupWindow = {16843436, 16843437};
        public static final int[] MenuGroup = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] MenuItem = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968661, 2130968689, 2130968699, 2130968721, 2130969162, 2130969608, 2130969609, 2130970098, 2130970388, 2130970742};
        public static final int[] MenuView = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130970240, 2130970514};
        public static final int[] PopupWindow = {16842836, 16843126, 16843465, 2130969625, 2130970123, 2130970173, 2130970174};
        public static final int[] PopupWindowBackgroundState = {2130970483};
        public static final int[] RecycleListView = {2130970126, 2130970137};
        public static final int[] SearchView = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968725, 2130968726, 2130968751, 2130968758, 2130968772, 2130969032, 2130969140, 2130969230, 2130969525, 2130969545, 2130969555, 2130969610, 2130969708, 2130970270, 2130970271, 2130970339, 2130970340, 2130970341, 2130970519, 2130970528, 2130970794, 2130970816};
        public static final int[] Spinner = {16842930, 16843126, 16843131, 16843362, 2130969271, 2130969310, 2130969311, 2130970172, 2130970448};
        public static final int[] StateListDrawable = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] StateListDrawableItem = {16843161};
        public static final int[] SwitchCompat = {16843044, 16843045, 16843074, 2130970398, 2130970459, 2130970536, 2130970537, 2130970541, 2130970694, 2130970695, 2130970696, 2130970757, 2130970769, 2130970770};
        public static final int[] TextAppearance = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969488, 2130969502, 2130970599, 2130970668};
        public static final int[] Toolbar = {16842927, 16843072, 2130968861, 2130969041, 2130969042, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969819, 2130969821, 2130969900, 2130969915, 2130970072, 2130970073, 2130970172, 2130970520, 2130970522, 2130970523, 2130970714, 2130970721, 2130970722, 2130970723, 2130970724, 2130970725, 2130970726, 2130970728, 2130970729};
        public static final int[] View = {16842752, 16842970, 2130970128, 2130970134, 2130970682};
        public static final int[] ViewBackgroundHelper = {16842964, 2130968772, 2130968773};
        public static final int[] ViewStubCompat = {16842960, 16842994, 16842995};
    }
}
