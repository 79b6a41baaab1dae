/*
 * Hosts a ScopeImageView clock panel and drives its animation together with three sibling views
 * found in the enclosing scope widget. startAnimation hides the siblings at once. After
 * mInnerDelay it posts a task that starts the panel and fades the siblings back in, and
 * clearAnimationView drops pending tasks and stops the panel. For size LARGE the panel's end
 * action starts mOutAnimator, which fades the widget out and, on a normal end with focus held,
 * starts the next run, so the cycle repeats until focus is lost or the animation is cleared.
 * setSize must run first, since it sets mSize and binds the panel and its ScopeInfo.
 */
package com.miui.aod.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.util.ImageUtils;
import com.miui.keyguard.editor.utils.ViewUtil;

import miuix.view.animation.ExponentialEaseInOutInterpolator;
import miuix.view.animation.ExponentialEaseOutInterpolator;

public class ScopeClockView extends FrameLayout implements IAnimatable {
    /**
     * Set when mOutAnimator is cancelled. A cancelled animator still reports onAnimationEnd, and
     * this flag keeps that end from starting the next cycle.
     */
    boolean mCancel;

    /**
     * The scope_widget view that mOutAnimator fades; it is looked up again through
     * getContainerView before each start.
     */
    View mContainer;

    /**
     * True from detach until the next attach, so clearAnimationView run during detach does not
     * fade the siblings back in.
     */
    boolean mDestroy;

    /**
     * Listener handed to the panel's animator on each start; kept so the posted start task can
     * pass it on.
     */
    private AnimatorListenerAdapter mGlobalAnimatorListener;

    /**
     * Wait in ms between startAnimation and the posted start task; zero still defers it to a later
     * message loop pass.
     */
    long mInnerDelay = 0L;

    /**
     * Cached focus state, seeded on attach and updated on focus change; the LARGE loop continues
     * only while it is true.
     */
    boolean mHasWindowFocus;
    /**
     * Fades mContainer from 1 to 0 over 400 ms after a 500 ms delay, so one fade-out takes 900 ms
     * in all.
     */
    ValueAnimator mOutAnimator;
    private ScopeImageView mClockPanel;

    private int mSize;

    public ScopeClockView(Context context) {
        super(context);
        this.init();
    }

    public ScopeClockView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init();
    }

    /**
     * Fades the three siblings back in over 1000 ms; clearAnimationView also runs it directly to
     * restore them.
     */
    private final Runnable mClockAnimationEndTask = () -> ScopeClockView.this.setOtherElementsVisibility(true, true);

    /**
     * Size LARGE loop: once the panel animation ends, fade the whole scope widget out. mOutAnimator's
     * end listener restarts the cycle while focus holds. Nothing runs when Utils.isCloseAnimator
     * reports animations off.
     */
    private final Runnable mScopeEndRunnable = () -> {
        if (mSize == CategoryConstants.LARGE && mHasWindowFocus && !Utils.isCloseAnimator(getContext())) {
            View containerView = getContainerView();
            if (containerView != null) {
                mContainer = containerView.findViewById(R.id.scope_widget);
            }
            // Cleared before starting so a cancel left over from an earlier run does not block
            // this run's restart.
            mCancel = false;
            mOutAnimator.start();
        }
    };

    private final Runnable mStartAnimationTask = () -> {
        // random ends up true for every size except 1. Those sizes get a random start/end pair on
        // each run. Size LARGE steps through the pairs in order and chains mScopeEndRunnable.
        boolean random = false;
        // Hides the siblings again at once, stopping any fade-in still running from an earlier
        // run.
        ScopeClockView.this.setOtherElementsVisibility(false, false);
        if (ScopeClockView.this.mSize != CategoryConstants.LARGE) {
            random = true;
        }
        if (mClockPanel != null) {
            if (!random) {
                // The end action makes the panel run mScopeEndRunnable when its move finishes,
                // which starts the fade-out.
                mClockPanel.setEndAction(mScopeEndRunnable);
            }
            mClockPanel.startAnimation(random, mGlobalAnimatorListener);
        }
        View containerView = getContainerView();
        if (containerView != null) {
            mContainer = containerView.findViewById(R.id.scope_widget);
        }
        if (mContainer != null) {
            // Restores full alpha, since a finished mOutAnimator run leaves the widget at 0.
            mContainer.setAlpha(1.0F);
        }
        removeCallbacks(mClockAnimationEndTask);
        // Posted rather than run inline, so the sibling fade-in begins on a later message loop
        // pass, after the panel has started.
        postDelayed(mClockAnimationEndTask, 0);
    };

    private void init() {
        this.mOutAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
        this.mOutAnimator.setDuration(400L);
        this.mOutAnimator.setInterpolator(new ExponentialEaseOutInterpolator());
        this.mOutAnimator.setStartDelay(500L);
        this.mOutAnimator.addUpdateListener(valueAnimator -> {
            float alpha = (Float) valueAnimator.getAnimatedValue();
            if (mContainer != null) {
                mContainer.setAlpha(alpha);
            }
        });
        mOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (mSize == CategoryConstants.LARGE && mHasWindowFocus && !mCancel) {
                    startAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mCancel = true;
            }
        });
    }

    /**
     * Records the size and applies per-size styling: the scope style supplies the panel's width
     * and height and the time view's top and bottom padding, and text appearances are chosen for
     * the time, date and day-of-week views. SMALL uses its own set; other sizes share one scope
     * style and time appearance, with a separate date appearance for LARGE.
     */
    public void setSize(int size, String styleName) {
        this.mSize = size;
        int dateTextAppearance;
        int scopeStyle;
        int timeTextAppearance;
        if (size == CategoryConstants.SMALL) {
            scopeStyle = 2131951692;
            timeTextAppearance = 2131951694;
            dateTextAppearance = 2131951676;
        } else {
            scopeStyle = 2131951691;
            timeTextAppearance = 2131951693;
            dateTextAppearance = size == CategoryConstants.LARGE ? 2131951677 : 2131951666;
        }

        mClockPanel = findViewById(R.id.clock_panel);

        // Lookup by style name; a name absent from ScopeInfoManager's map yields null.
        ScopeInfo info = ScopeInfoManager.getFrameAnimationInfoByStyleName(styleName);

        if (mClockPanel != null) {
            // Sizes SMALL and THUMBNAIL_REAL only show the style's static thumbnail and never animate.
            if (mSize == CategoryConstants.SMALL || mSize == CategoryConstants.THUMBNAIL_REAL) {
                ImageUtils.loadAsBackground(mClockPanel, info.mResIdThumbnail, 1);
            } else {
                mClockPanel.setScopeInfo(info);
            }

        }

        TextView hourMin = findViewById(R.id.double_clock);
        TextView date = findViewById(R.id.clock_date);
        TextView dayOfWeek = findViewById(R.id.clock_day_of_week);

        ViewUtil.doIfNotNull(hourMin, view -> view.setTextAppearance(timeTextAppearance));
        ViewUtil.doIfNotNull(date, view -> {
            view.setTextAppearance(dateTextAppearance);
            // Passing null leaves the text on the default typeface after the appearance is
            // applied.
            view.setTypeface(null);
        });
        ViewUtil.doIfNotNull(dayOfWeek, view -> {
            view.setTextAppearance(dateTextAppearance);
            view.setTypeface(null);
        });


        // The indices below point into R.styleable.scope: 1 is the panel height, 2 the panel
        // width, 3 the top padding and 4 the bottom padding. Each falls back to 0 when the style
        // omits it.
        TypedArray typedArray = getContext().obtainStyledAttributes(scopeStyle, R.styleable.scope);

        int paddingTop = (int) typedArray.getDimension(3, 0.0f);
        int paddingBottom = (int) typedArray.getDimension(4, 0.0f);
        if (mClockPanel != null) {
            // LayoutParams here resolves to FrameLayout.LayoutParams, as this class extends
            // FrameLayout.
            LayoutParams layoutParams = (LayoutParams) mClockPanel.getLayoutParams();
            layoutParams.width = (int) typedArray.getDimension(2, 0.0f);
            layoutParams.height = (int) typedArray.getDimension(1, 0.0f);
            mClockPanel.setLayoutParams(layoutParams);
        }
        // Recycled only after every value has been read; the paddings are already copied into
        // locals.
        typedArray.recycle();


        if (hourMin != null) {
            hourMin.setPadding(0, paddingTop, 0, paddingBottom);
        }
    }

    /**
     * Cancels any running fade first so an older target cannot override this one. Animated changes
     * take 1000 ms. Sizes SMALL and THUMBNAIL_REAL are left untouched.
     */
    public void setOtherElementsVisibility(boolean isNeedShow, boolean isNeedAnimation) {
        if (mSize == CategoryConstants.SMALL || mSize == CategoryConstants.THUMBNAIL_REAL) {
            return;
        }
        View containerView = getContainerView();
        if (containerView != null) {
            // The same four-way branch repeats for each sibling. (false, false) hides at once
            // before a run, and (true, true) fades in over 1000 ms once the panel has started.
            ViewUtil.doIfNotNull(containerView.findViewById(R.id.date_and_battery), view -> {
                view.animate().cancel();
                if (isNeedShow) {
                    if (isNeedAnimation) {
                        view.animate().alpha(1.0f).setDuration(1000L).setInterpolator(new ExponentialEaseInOutInterpolator()).start();
                    } else {
                        view.setAlpha(1.0f);
                    }
                } else if (isNeedAnimation) {
                    view.animate().alpha(0.0f).setDuration(1000L).setInterpolator(new ExponentialEaseInOutInterpolator()).start();
                } else {
                    view.setAlpha(0.0f);
                }
            });

            ViewUtil.doIfNotNull(containerView.findViewById(R.id.charging_group), view -> {
                view.animate().cancel();
                if (isNeedShow) {
                    if (isNeedAnimation) {
                        view.animate().alpha(1.0f).setDuration(1000L).setInterpolator(new ExponentialEaseInOutInterpolator()).start();
                    } else {
                        view.setAlpha(1.0f);
                    }
                } else if (isNeedAnimation) {
                    view.animate().alpha(0.0f).setDuration(1000L).setInterpolator(new ExponentialEaseInOutInterpolator()).start();
                } else {
                    view.setAlpha(0.0f);
                }
            });

            ViewUtil.doIfNotNull(containerView.findViewById(R.id.aod_notification), view -> {
                view.animate().cancel();
                if (isNeedShow) {
                    if (isNeedAnimation) {
                        view.animate().alpha(1.0f).setDuration(1000L).setInterpolator(new ExponentialEaseInOutInterpolator()).start();
                    } else {
                        view.setAlpha(1.0f);
                    }
                } else if (isNeedAnimation) {
                    view.animate().alpha(0.0f).setDuration(1000L).setInterpolator(new ExponentialEaseInOutInterpolator()).start();
                } else {
                    view.setAlpha(0.0f);
                }
            });
        }

    }

    /**
     * Stores the listener, hides the siblings at once and replaces any pending start or end task,
     * so several calls within mInnerDelay still produce a single run.
     */
    @Override
    public void startAnimation(AnimatorListenerAdapter globalAnimatorListener) {
        if (mSize == CategoryConstants.SMALL || mSize == CategoryConstants.THUMBNAIL_REAL) {
            return;
        }
        this.mGlobalAnimatorListener = globalAnimatorListener;
        setOtherElementsVisibility(false, false);
        removeCallbacks(mStartAnimationTask);
        removeCallbacks(mClockAnimationEndTask);
        postDelayed(mStartAnimationTask, mInnerDelay);
    }

    /**
     * Stops what startAnimation set going. It drops posted tasks, restores the siblings unless
     * detaching or size REAL, removes the panel's end action and cancels the fade-out. That cancel
     * sets mCancel, so the LARGE loop ends.
     */
    @Override
    public void clearAnimationView() {
        if (mSize == CategoryConstants.SMALL || mSize == CategoryConstants.THUMBNAIL_REAL) {
            return;
        }
        removeCallbacks(mStartAnimationTask);
        removeCallbacks(mClockAnimationEndTask);
        if (!mDestroy && mSize != CategoryConstants.REAL) {
            mClockAnimationEndTask.run();
        }

        if (mClockPanel != null) {
            // Cleared before the panel cancels its animator, because cancelling a running animator
            // still reports onAnimationEnd, which would otherwise run mScopeEndRunnable and start
            // a new fade-out.
            mClockPanel.setEndAction(null);
            // Size LARGE keeps its last drawn frame; other sizes have their tile cleared.
            mClockPanel.clearAnimationView(mSize == CategoryConstants.LARGE);
        }

        mOutAnimator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset on reattach so clearAnimationView may restore the siblings again; focus is read
        // now so the flag is valid before any focus change arrives.
        mDestroy = false;
        mHasWindowFocus = hasWindowFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before clearAnimationView so it skips the sibling fade-in. The loop below then
        // cancels sibling animations even for sizes SMALL and THUMBNAIL_REAL, where
        // clearAnimationView returns early.
        mDestroy = true;
        clearAnimationView();
        View containerView = getContainerView();
        if (containerView != null) {
            int[] siblingIds = {R.id.date_and_battery, R.id.charging_group, R.id.aod_notification};
            for (int siblingId : siblingIds) {
                View sibling = containerView.findViewById(siblingId);
                if (sibling != null) {
                    sibling.animate().cancel();
                }
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Stored before acting, since the LARGE loop's runnable and end listener read it.
        this.mHasWindowFocus = hasWindowFocus;
        // Only size LARGE follows focus: it starts when focus is gained and stops when it is lost.
        if (mSize == CategoryConstants.LARGE) {
            if (hasWindowFocus) {
                startAnimation();
            } else {
                clearAnimationView();
            }
        }
    }

    // Walks up the view tree until the scope widget or the topmost view is reached.
    public View getContainerView() {
        // The id is checked before climbing, so a view that itself has id scope_widget returns
        // itself. With no such ancestor the topmost View is returned, and findViewById on it then
        // searches that whole tree.
        View view = this;
        while (view.getParent() != null && view.getParent() instanceof View
                && view.getId() != R.id.scope_widget) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Takes effect on the next startAnimation call.
     */
    public void setInnerDelay(long innerDelay) {
        mInnerDelay = innerDelay;
    }
}
