/*
 * Builds a LockScreenInfoLayout on the Robolectric application and hands it a SignatureInfo from
 * ModelFactory. It then checks what the layout shows and derives: the signature view and its text,
 * the letter spacing once a model is set, and the text colour once a clock palette arrives. Each
 * test makes its own layout and model, so no state is shared between them.
 */
package com.miui.lockscreeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.miui.lockscreeninfo.model.ModelFactory;
import com.miui.lockscreeninfo.model.SignatureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The signature area of the magazine clocks as the display and the editor set it up. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenInfoLayoutTest {

    @Test
    public void magazineASignatureTakesTheModel() {
        LockScreenInfoLayout layout = new LockScreenInfoLayout(RuntimeEnvironment.getApplication());
        SignatureInfo info = ModelFactory.createModel("magazine_a");
        info.setContent("Carpe diem");
        info.setLetterSpaceValue(0.2f);
        info.setLetterSpaceUnit(0.1f);
        // setModel is expected to fold the unit into the value: 0.2 + 0.1 gives the 0.3 read back
        // below, and the unit on the model itself is reset to 0.
        layout.setModel(info);

        assertTrue(layout.getSignatureView() instanceof SignatureView);
        assertEquals("Carpe diem", ((TextView) layout.getSignatureView()).getText().toString());
        assertEquals(0.3f, layout.getLetterSpaceValue(), 0.001f);
        assertEquals("the unit is used up", 0f, info.getLetterSpaceUnit(), 0f);

        // The editor keeps the value in effect and its letter-space button adds another step.
        info.setLetterSpaceValue(layout.getLetterSpaceValue());
        info.setLetterSpaceUnit(0.01f);
        layout.setModel(info);
        // Second pass: the 0.3 carried over plus the 0.01 step gives 0.31, so the first unit is
        // not added again.
        assertEquals(0.31f, layout.getLetterSpaceValue(), 0.001f);
    }

    @Test
    public void paletteColoursAnAutomaticSignatureOnly() {
        LockScreenInfoLayout layout = new LockScreenInfoLayout(RuntimeEnvironment.getApplication());
        SignatureInfo info = ModelFactory.createModel("magazine_b");
        info.setContent("hello");
        layout.setModel(info);
        TextView text = (TextView) layout.getSignatureView();

        layout.setClockPalette(true, Collections.singletonMap("secondary30", 0xFF123456));
        assertEquals(0xFF123456, text.getCurrentTextColor());

        // While the model's automatic primary colour is on, the palette's secondary30 entry
        // colours the text. Once it is turned off, the same palette leaves the model's own red in
        // place.
        info.setAutoPrimaryColor(false);
        info.setPrimaryColor(0xFFFF0000);
        layout.setClockPalette(true, Collections.singletonMap("secondary30", 0xFF123456));
        assertEquals(0xFFFF0000, text.getCurrentTextColor());
    }
}
