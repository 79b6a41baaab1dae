// Stand-in for the outside UI framework's miuix.animation.property.ViewProperty: the view properties that Folme
// animates, each read and written through android.view.View.
package miuix.animation.property;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewProperty extends FloatProperty<View> {

    public static final ViewProperty TRANSLATION_X = new ViewProperty("translationX") {
        @Override
        public float getValue(View view) {
            return view.getTranslationX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationX(value);
        }
    };

    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY") {
        @Override
        public float getValue(View view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }
    };

    public static final ViewProperty TRANSLATION_Z = new ViewProperty("translationZ") {
        @Override
        public float getValue(View view) {
            return view.getTranslationZ();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationZ(value);
        }
    };

    public static final ViewProperty SCALE_X = new ViewProperty("scaleX") {
        @Override
        public float getValue(View view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
        }
    };

    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY") {
        @Override
        public float getValue(View view) {
            return view.getScaleY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScaleY(value);
        }
    };

    public static final ViewProperty ROTATION = new ViewProperty("rotation") {
        @Override
        public float getValue(View view) {
            return view.getRotation();
        }

        @Override
        public void setValue(View view, float value) {
            view.setRotation(value);
        }
    };

    public static final ViewProperty X = new ViewProperty("x") {
        @Override
        public float getValue(View view) {
            return view.getX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setX(value);
        }
    };

    public static final ViewProperty Y = new ViewProperty("y") {
        @Override
        public float getValue(View view) {
            return view.getY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setY(value);
        }
    };

    public static final ViewProperty ALPHA = new ViewProperty("alpha") {
        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }

        @Override
        public float getMinVisibleChange() {
            return 0.00390625f;
        }
    };

    /** Alpha that also shows the view while it is above 0 and hides it at 0. */
    public static final ViewProperty AUTO_ALPHA = new ViewProperty("autoAlpha") {
        @Override
        public float getValue(View view) {
            return view.getVisibility() == View.VISIBLE ? view.getAlpha() : 0f;
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
            int visibility = value <= 0.00390625f ? View.INVISIBLE : View.VISIBLE;
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }

        @Override
        public float getMinVisibleChange() {
            return 0.00390625f;
        }
    };

    public static final ViewProperty WIDTH = new ViewProperty("width") {
        @Override
        public float getValue(View view) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            return lp != null && lp.width >= 0 ? lp.width : view.getWidth();
        }

        @Override
        public void setValue(View view, float value) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.width = Math.round(value);
                view.setLayoutParams(lp);
            }
        }

        @Override
        public float getMinVisibleChange() {
            return 1f;
        }
    };

    public static final ViewProperty HEIGHT = new ViewProperty("height") {
        @Override
        public float getValue(View view) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            return lp != null && lp.height >= 0 ? lp.height : view.getHeight();
        }

        @Override
        public void setValue(View view, float value) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.height = Math.round(value);
                view.setLayoutParams(lp);
            }
        }

        @Override
        public float getMinVisibleChange() {
            return 1f;
        }
    };

    public ViewProperty(String name) {
        super(name);
    }
}
