package miuix.transition;

public final class R {

   public static final class anim {
   }

   public static final class animator {
   }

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

      public static final int miuix_animation_tag_is_flip = 2131428322;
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

      public static final int[] Capability = new int[]{2130970272, 2130970384};
      public static final int[] ChangeBounds = new int[]{2130970298};
      public static final int ChangeBounds_reparent = 0;
      public static final int[] ColorStateListItem = new int[]{
              16843173, 16843551, 16844359, 2130968719, 2130969693
      };
      public static final int[] Fade = new int[]{2130969415};
      public static final int Fade_fadingMode = 0;
      public static final int[] FontFamily = new int[]{
              2130969494, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500
      };
      public static final int[] FontFamilyFont = new int[]{
              16844082,
              16844083,
              16844095,
              16844143,
              16844144,
              2130969487,
              2130969501,
              2130969502,
              2130969503,
              2130970787
      };
      public static final int[] Fragment = new int[]{16842755, 16842960, 16842961};
      public static final int[] FragmentContainerView = new int[]{16842755, 16842961};
      public static final int[] GradientColor = new int[]{
              16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
              16844048, 16844049, 16844050, 16844051
      };
      public static final int[] GradientColorItem = new int[]{16843173, 16844052};
      public static final int[] Level = new int[]{2130969905, 2130969924, 2130970593};
      public static final int[] MiuixInsets = new int[]{
              2130969977, 2130969978, 2130969979, 2130969980, 2130969981, 2130969982, 2130969983
      };
      public static final int[] MiuixManifest = new int[]{2130969786, 2130970022, 2130970071};
      public static final int[] MiuixManifestModule = new int[]{
              2130969238, 2130969905, 2130969924, 2130970071, 2130970593
      };
      public static final int[] MiuixManifestUsesSdk = new int[]{2130969905, 2130969924, 2130970593};
      public static final int[] ResponsiveSpec = new int[]{16842960, 2130969328, 2130969553};
      public static final int[] Transition = new int[]{
              16842960, 2130968757, 2130969151, 2130969152, 2130969234, 2130969314, 2130969316,
              2130969513, 2130969711, 2130970060, 2130970146, 2130970153, 2130970470, 2130970773,
              2130970775
      };
      public static final int Transition_delay = 4;
      public static final int Transition_ease = 6;
      public static final int Transition_fromSpeed = 7;
      public static final int Transition_params = 10;

      public static final int[] TransitionManager = new int[]{2130969512, 2130970733, 2130970772};
      public static final int[] TransitionSet = new int[]{2130970776};
      public static final int TransitionSet_transitionOrdering = 0;
      public static final int[] TransitionTarget = new int[]{
              2130969372, 2130969373, 2130969374, 2130970591, 2130970592, 2130970594
      };
      public static final int[] VisibilityTransition = new int[]{2130970779};
      public static final int VisibilityTransition_transitionVisibilityMode = 0;
   }
}
