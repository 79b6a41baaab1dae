// Stand-in for the outside UI framework's miuix.animation.ViewTarget: a Folme target for a view (held weakly).
package miuix.animation;

import android.view.View;

import java.lang.ref.WeakReference;

import miuix.animation.property.FloatProperty;

public class ViewTarget extends IAnimTarget<View> {

    private final WeakReference<View> mView;

    public ViewTarget(View view) {
        mView = new WeakReference<>(view);
    }

    @Override
    public View getTargetObject() {
        return mView.get();
    }

    @Override
    public boolean isValid() {
        return mView.get() != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public float getValue(FloatProperty property) {
        View view = mView.get();
        return view == null ? 0f : property.getValue(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(FloatProperty property, float value) {
        View view = mView.get();
        if (view != null) {
            property.setValue(view, value);
        }
    }
}
