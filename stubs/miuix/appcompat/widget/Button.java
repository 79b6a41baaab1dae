// Stand-in for the outside UI framework's miuix.appcompat.widget.Button: an AppCompatButton that can take a
// system material (see HyperMaterialUtils).
package miuix.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.MaterialConfig;

public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean setMaterial(MaterialConfig material) {
        return HyperMaterialUtils.applyViewMaterial(this, material);
    }
}
