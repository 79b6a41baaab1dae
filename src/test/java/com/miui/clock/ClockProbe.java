package com.miui.clock;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.tiny.TinyMiuiClockView;
import com.miui.clock.tiny.model.TinyClockBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Temporary probe (clock3): prints what each family shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClockProbe {
    private final Context context = RuntimeEnvironment.getApplication();

    static void dump(View v, String ind, StringBuilder sb) {
        sb.append(ind).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) { }
        }
        sb.append(" vis=").append(v.getVisibility()).append(" [").append(v.getLeft()).append(",").append(v.getTop()).append(" ").append(v.getWidth()).append("x").append(v.getHeight()).append("]");
        if (v instanceof TextView) {
            sb.append(" text=[").append(((TextView) v).getText()).append("] color=")
                    .append(Integer.toHexString(((TextView) v).getCurrentTextColor()));
        }
        if (v instanceof ImageView) {
            sb.append(" drawable=").append(((ImageView) v).getDrawable());
        }
        if (v.getBackground() != null) sb.append(" bg=").append(v.getBackground());
        if (v.getContentDescription() != null) sb.append(" desc=[").append(v.getContentDescription()).append("]");
        sb.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ", sb);
        }
    }

    int v0;
    @Test
    public void probe() {
        String[] ids = System.getProperty("probe.ids", "oversize_a,oversize_b,eastern_a,eastern_b,eastern_c,graffiti,depth_pets,pad_exclusive_a,pad_exclusive_b,aesthetics,pad_exclusive_c,smart_frame,classic").split(",");
        for (String id : ids) {
            for (int type : new int[]{ClockStyleInfo.TYPE_LOCK_SCREEN}) {
                StringBuilder sb = new StringBuilder("==== " + id + " type " + type + "\n");
                try {
                    com.miui.clock.module.ClockBean bean = ClockTestSupport.bean(id, 1);
                    bean.setClassicLine1(100);
                    bean.setClassicLine2(300);
                    MiuiClockView view = ClockTestSupport.build(context, bean, type);
                    if (v0++ == 0) System.out.println("GRAPHICS " + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
                    dump(view, "", sb);
                } catch (Throwable t) {
                    sb.append("FAIL ").append(t).append('\n');
                    for (StackTraceElement e : t.getStackTrace()) { sb.append("   at ").append(e).append('\n'); if (e.getClassName().contains("ClockProbe")) break; }
                }
                System.out.println(sb);
            }
        }
        for (String id : System.getProperty("probe.tiny", "classic,bubble,splicing,doodle,pets").split(",")) {
            StringBuilder sb = new StringBuilder("==== tiny " + id + "\n");
            try {
                TinyClockBean bean = new TinyClockBean();
                bean.setTemplateId(id);
                bean.setPrimaryColor(0xFF33AA66);
                TinyMiuiClockView view = new TinyMiuiClockView(context);
                view.init(bean, 0);
                ClockTestSupport.layout(view);
                dump(view, "", sb);
            } catch (Throwable t) {
                sb.append("FAIL ").append(t).append('\n');
                for (StackTraceElement e : t.getStackTrace()) { sb.append("   at ").append(e).append('\n'); if (e.getClassName().contains("ClockProbe")) break; }
            }
            System.out.println(sb);
        }
    }
}
