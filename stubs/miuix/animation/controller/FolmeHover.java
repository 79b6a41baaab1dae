// Part of the stand-in for the outside UI framework's Folme engine (miuix.animation): pointer-hover feedback; a
// floated effect lifts the view (scale 1.05) while a pointer is over it.
package miuix.animation.controller;

import android.view.MotionEvent;
import android.view.View;

import miuix.animation.IAnimTarget;
import miuix.animation.IHoverStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.property.ViewProperty;

public class FolmeHover implements IHoverStyle {

    private final IAnimTarget<?> mTarget;
    private HoverEffect mEffect = HoverEffect.NORMAL;

    public FolmeHover(IAnimTarget<?> target) {
        mTarget = target;
    }

    @Override
    public IHoverStyle setEffect(HoverEffect effect) {
        mEffect = effect;
        return this;
    }

    @Override
    public void handleHoverOf(View view, AnimConfig... configs) {
        view.setOnHoverListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
                hoverEnter(configs);
            } else if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
                hoverExit(configs);
            }
            return false;
        });
    }

    @Override
    public void hoverEnter(AnimConfig... configs) {
        float scale = mEffect == HoverEffect.NORMAL ? 1f : 1.05f;
        mTarget.state().to(new AnimState("hover_enter").add(ViewProperty.SCALE_X, scale)
                .add(ViewProperty.SCALE_Y, scale), configs);
    }

    @Override
    public void hoverExit(AnimConfig... configs) {
        mTarget.state().to(new AnimState("hover_exit").add(ViewProperty.SCALE_X, 1f)
                .add(ViewProperty.SCALE_Y, 1f), configs);
    }

    @Override
    public void cancel() {
        mTarget.state().cancel();
    }

    @Override
    public void end(Object... propertyList) {
        mTarget.state().end(propertyList);
    }

    @Override
    public void clean() {
        cancel();
    }
}
