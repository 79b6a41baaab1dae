// Stand-in for the PAG animation library's view org.libpag.PAGImageView (libpag, a renderer, is not served or
// rebuilt): a plain View that holds its composition and progress; flush draws nothing and reports whether a
// composition is set.
package org.libpag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PAGImageView extends View {
    private PAGComposition mComposition;
    private double mProgress;

    public PAGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAGComposition getComposition() {
        return mComposition;
    }

    public void setComposition(PAGComposition composition) {
        mComposition = composition;
        invalidate();
    }

    public void setProgress(double progress) {
        mProgress = Math.max(0d, Math.min(1d, progress));
    }

    public boolean flush() {
        invalidate();
        return mComposition != null;
    }

    public interface PAGImageViewListener {
        void onAnimationStart(PAGImageView view);

        void onAnimationEnd(PAGImageView view);

        void onAnimationCancel(PAGImageView view);

        void onAnimationRepeat(PAGImageView view);

        void onAnimationUpdate(PAGImageView view);
    }
}
