// Stand-in for the outside UI framework's miuix.recyclerview.widget.MiuiScaleItemAnimator: androidx's
// DefaultItemAnimator, with added items also growing from 0.8 scale while they fade in.
package miuix.recyclerview.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class MiuiScaleItemAnimator extends DefaultItemAnimator {

    private static final float START_SCALE = 0.8f;

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.setScaleX(START_SCALE);
        holder.itemView.setScaleY(START_SCALE);
        holder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(getAddDuration()).start();
        return super.animateAdd(holder);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        item.itemView.animate().cancel();
        item.itemView.setScaleX(1f);
        item.itemView.setScaleY(1f);
        super.endAnimation(item);
    }
}
