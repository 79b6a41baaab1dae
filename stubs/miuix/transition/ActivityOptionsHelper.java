// Stand-in for the outside UI framework's miuix.transition.ActivityOptionsHelper: scale-up activity transitions from a
// view, with android.app.ActivityOptions and a snapshot of the view.
package miuix.transition;

import android.app.ActivityOptions;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

public class ActivityOptionsHelper {

    public static boolean isSupportScaleUpDown() {
        return true;
    }

    /** A bitmap of the view as drawn now, or null when it has no size. */
    public static Bitmap captureSnapshot(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Options that scale the new activity up from the source view (from its thumbnail when one is given). The
     * start and finish callbacks are posted to the handler when the options are made and after the platform's
     * medium animation time.
     */
    public static ActivityOptions makeScaleUpAnim(View source, Bitmap thumbnail, int startX, int startY, int radius,
            int backgroundColor, float scale, Handler handler, Runnable onStart, Runnable onFinish,
            Runnable onReturnStart, Runnable onReturnFinish, int flags) {
        if (source == null) {
            return null;
        }
        ActivityOptions options = thumbnail != null
                ? ActivityOptions.makeThumbnailScaleUpAnimation(source, thumbnail, startX, startY)
                : ActivityOptions.makeScaleUpAnimation(source, 0, 0, source.getWidth(), source.getHeight());
        if (handler != null) {
            if (onStart != null) {
                handler.post(onStart);
            }
            if (onFinish != null) {
                handler.postDelayed(onFinish,
                        source.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }
        }
        return options;
    }
}
