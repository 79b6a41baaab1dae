// Stand-in for the outside UI framework's miuix.bottomsheet.BottomSheetModal: a modal sheet at the bottom of an
// activity (an android.app.Dialog whose window sits at the bottom, full width) holding one content view.
package miuix.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Builds its Dialog and FrameLayout sheet lazily on the first getBehavior, setContentView or show,
 * with the window at the bottom and full width. It passes show and dismiss events to the listeners
 * set here. Hiding through the behavior dismisses the dialog, and show does nothing once the
 * activity is finishing or destroyed. release drops the dialog, so the next use builds a new one.
 */
public class BottomSheetModal {

    public interface OnShowListener {
        void onShow();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Activity mActivity;
    private final boolean mCancelable;
    private final BottomSheetBehavior<FrameLayout> mBehavior = new BottomSheetBehavior<>();
    private Dialog mDialog;
    private FrameLayout mSheet;
    private OnShowListener mOnShowListener;
    private OnDismissListener mOnDismissListener;
    private boolean mAnimationInterruptible;

    public BottomSheetModal(Activity activity, boolean cancelable) {
        mActivity = activity;
        mCancelable = cancelable;
    }

    private Dialog dialog() {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSheet = new FrameLayout(mActivity);
            mDialog.setContentView(mSheet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCancelable);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mDialog.setOnShowListener(d -> {
                if (mOnShowListener != null) {
                    mOnShowListener.onShow();
                }
            });
            mDialog.setOnDismissListener(d -> {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            });
            mBehavior.attach(mSheet, this::dismiss);
        }
        return mDialog;
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        dialog();
        return mBehavior;
    }

    public void setContentView(View view) {
        dialog();
        mSheet.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mSheet.addView(view);
    }

    public void show() {
        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            dialog().show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void setOnOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public boolean getAnimationInterruptible() {
        return mAnimationInterruptible;
    }

    public void setAnimationInterruptible(boolean interruptible) {
        mAnimationInterruptible = interruptible;
    }

    /** Dismisses the sheet and lets go of its dialog and views. */
    public void release() {
        dismiss();
        if (mSheet != null) {
            mSheet.removeAllViews();
        }
        mDialog = null;
        mSheet = null;
    }
}
