/*
 * Drives the Moru glass show and hide effects by letting Folme animate named float values on this
 * object and forwarding each frame's values to the glass GL program. The constructor looks up the
 * Folme states and configs for this glass id, snaps the values to the screen-on start state, and
 * attaches one listener to five configs, so any transition run with them reports through it. That
 * listener range-checks each value, stores it, pushes it to the GL program as offset or IOR
 * progress, then requests a redraw; begin and complete toggle the inherited running flag.
 */
package com.miui.miwallpaper.opengl.moru;

import com.miui.miwallpaper.opengl.GlassAnimatorProgram;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;

public class MoruGlassAnimatorProgram extends GlassAnimatorProgram {
    private final String TAG = getClass().getSimpleName();
    /**
     * Bounds for progress: 0 is the hidden value and 1 the shown value, and progress updates
     * outside this range are dropped.
     */
    private final float HIDE_IOR = 0;
    private final float SHOW_IOR = 1;
    private MoruGlassFolmeParam.MoruGlassFolme moruGlassFolme;
    private IStateStyle allFolmeAnim;

    private volatile float progress = 1f;
    private volatile float uNormalOffsetX;

    private final MoruGlassAnimGLProgram mMoruGlassAnimGLProgram;

    public MoruGlassAnimatorProgram(MoruGlassAnimGLProgram moruGlassAnimGLProgram) {
        super(moruGlassAnimGLProgram);
        mMoruGlassAnimGLProgram = moruGlassAnimGLProgram;
        // Folme animates properties of this object by name, and this single IStateStyle is reused
        // for every show, hide and cancel below.
        allFolmeAnim = Folme.useValue(this);
        moruGlassFolme = new MoruGlassFolmeParam().getMoruGlassFolmeParamByGlassId(moruGlassAnimGLProgram.mGlassId);
        uNormalOffsetX = MoruGlassParam.getValueByIndex(getGlassId()).offsetX;
        // Jumps without animating, so the first transition starts from the screen-on start values.
        allFolmeAnim.setTo(moruGlassFolme.animScreenOnStartState);

        // transitionListener is set by a field initializer, which Java runs before this
        // constructor body, so it is already non-null here even though it is declared further
        // down.
        moruGlassFolme.lightScreenConfig.addListeners(transitionListener);
        moruGlassFolme.showConfig.addListeners(transitionListener);
        moruGlassFolme.hideConfig.addListeners(transitionListener);
        moruGlassFolme.nextConfig.addListeners(transitionListener);
        moruGlassFolme.fastConfig.addListeners(transitionListener);
    }

    private final TransitionListener transitionListener = new TransitionListener() {
        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
            if (UpdateInfo.findByName(updateList, "uNormalOffsetX") != null) {
                // Values above Integer.MAX_VALUE as a float (about 2.15e9) are rejected; returning
                // here also skips the progress update and the refresh for this frame.
                if (UpdateInfo.findByName(updateList, "uNormalOffsetX").getFloatValue() > Integer.MAX_VALUE / 1f)
                    return;
                uNormalOffsetX = UpdateInfo.findByName(updateList, "uNormalOffsetX").getFloatValue();
                mMoruGlassAnimGLProgram.animateMoruGlassOffsetX(uNormalOffsetX);
            }
            if (UpdateInfo.findByName(updateList, "progress") != null) {
                // A progress outside 0..1 ends the whole callback, so no refresh is requested for
                // that frame; for example, an update of 1.02 leaves progress and the shader at
                // their last accepted value.
                if (UpdateInfo.findByName(updateList, "progress").getFloatValue() > SHOW_IOR
                            || UpdateInfo.findByName(updateList, "progress").getFloatValue() < HIDE_IOR)
                        return;
                    progress = UpdateInfo.findByName(updateList, "progress").getFloatValue();
                    mMoruGlassAnimGLProgram.animateMoruGlassIOR(progress);
                }
            // Requests one redraw per update callback, after both values have been pushed.
            refresh();
        }

        @Override
        public void onBegin(Object toTag) {
            super.onBegin(toTag);
            isFolmeAnimIsRuning = true;
        }

        @Override
        public void onComplete(Object toTag) {
            super.onComplete(toTag);
            isFolmeAnimIsRuning = false;
        }
    };

    /**
     * Handles updates the same way as transitionListener, but reads mHashCode-suffixed keys, also
     * forwards texture scale and saturation when they lie in 0..2, and never calls refresh.
     */
    private final TransitionListener transitionListenerNoRefresh = new TransitionListener() {
        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
            if (UpdateInfo.findByName(updateList, "uNormalOffsetX" + mHashCode) != null) {
                if (UpdateInfo.findByName(updateList, "uNormalOffsetX" + mHashCode).getFloatValue() > Integer.MAX_VALUE / 1f)
                    return;
                uNormalOffsetX = UpdateInfo.findByName(updateList, "uNormalOffsetX" + mHashCode).getFloatValue();
                mMoruGlassAnimGLProgram.animateMoruGlassOffsetX(uNormalOffsetX);
            }
            if (UpdateInfo.findByName(updateList, "progress" + mHashCode) != null) {
                if (UpdateInfo.findByName(updateList, "progress" + mHashCode).getFloatValue() > 1f
                        || UpdateInfo.findByName(updateList, "progress" + mHashCode).getFloatValue() < 0f)
                    return;
                progress = UpdateInfo.findByName(updateList, "progress" + mHashCode).getFloatValue();
                mMoruGlassAnimGLProgram.animateMoruGlassIOR(progress);
            }
            if (UpdateInfo.findByName(updateList, "moruTexScale" + mHashCode) != null) {
                if (UpdateInfo.findByName(updateList, "moruTexScale" + mHashCode).getFloatValue() > 2f
                        || UpdateInfo.findByName(updateList, "moruTexScale" + mHashCode).getFloatValue() < 0f)
                    return;
                mMoruGlassAnimGLProgram.animateMoruGlassTexScale(UpdateInfo.findByName(updateList, "moruTexScale" + mHashCode).getFloatValue());
            }
            if (UpdateInfo.findByName(updateList, "moruSaturn") != null) {
                if (UpdateInfo.findByName(updateList, "moruSaturn").getFloatValue() > 2f
                        || UpdateInfo.findByName(updateList, "moruSaturn").getFloatValue() < 0f)
                    return;
                mMoruGlassAnimGLProgram.animateMoruGlassSaturn(UpdateInfo.findByName(updateList, "moruSaturn").getFloatValue());
            }
        }

        @Override
        public void onBegin(Object toTag) {
            super.onBegin(toTag);
            isFolmeAnimIsRuning = true;
        }

        @Override
        public void onComplete(Object toTag) {
            super.onComplete(toTag);
            isFolmeAnimIsRuning = false;
        }
    };

    @Override
    public void diffEffectShowAnim() {
        // Cancels first so a running hide cannot keep writing values after the show start state
        // has been set.
        resetGlassAnim();
        allFolmeAnim.setTo(moruGlassFolme.animShowStartState)
                .to(moruGlassFolme.animShowEndState, moruGlassFolme.showConfig);
    }

    @Override
    public void diffEffectHideAnim() {
        // There is no setTo here: hide animates from whatever values are current, so it can begin
        // partway through a show.
        allFolmeAnim.to(moruGlassFolme.animHideEndState, moruGlassFolme.hideConfig);
    }

    @Override
    public void resetHideGlassStatus() {
        // Sets the shader IOR straight to the hidden value without animating it and without
        // changing the stored progress field.
        mMoruGlassAnimGLProgram.animateMoruGlassIOR(HIDE_IOR);
    }

    @Override
    public void resetGlassAnim() {
        allFolmeAnim.cancel();
    }

}
