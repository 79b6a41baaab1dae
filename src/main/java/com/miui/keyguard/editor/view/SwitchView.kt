/*
 * Lays out a weighted label and a Switch in one horizontal row, and a tap anywhere on the row
 * toggles the switch. Every check change passes through one internal listener. That listener
 * forwards the change to the perform listener unless the isChecked setter has raised the
 * settingFromCode flag.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.miui.keyguard.editor.R

/**
 * A labelled switch row of an editor. Only changes the user makes reach the perform listener;
 * setting isChecked from code does not.
 */
class SwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val label = TextView(context)
    private val switch = Switch(context)
    private var performListener: CompoundButton.OnCheckedChangeListener? = null
    /**
     * True only while the isChecked setter runs.
     */
    private var settingFromCode = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        label.setTextColor(context.getColor(R.color.kg_editor_switch_label_color))
        // Weight 1 with zero width gives the label all the width the switch does not take.
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switch, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        switch.setOnCheckedChangeListener { button, checked ->
            if (!settingFromCode) {
                performListener?.onCheckedChanged(button, checked)
            }
        }
        // A row tap toggles the switch with the flag down, so the perform listener hears it as a
        // user change.
        setOnClickListener { if (switch.isEnabled) switch.toggle() }
    }

    var isChecked: Boolean
        get() = switch.isChecked
        set(value) {
            // Switch calls its listener synchronously inside setChecked, so the flag is up during
            // that call; setting the current value again fires no callback.
            settingFromCode = true
            switch.isChecked = value
            settingFromCode = false
        }

    fun setLabel(labelRes: Int?) {
        // A null or zero resource id clears the text.
        if (labelRes == null || labelRes == 0) {
            label.text = null
        } else {
            label.setText(labelRes)
        }
    }

    fun setLabel(text: CharSequence?) {
        label.text = text
    }

    fun setOnPerformCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        performListener = listener
    }

    fun enable() {
        switch.isEnabled = true
        label.alpha = 1f
        isEnabled = true
    }

    fun disable() {
        switch.isEnabled = false
        // The label is dimmed to 30% opacity while disabled.
        label.alpha = 0.3f
        isEnabled = false
    }
}
