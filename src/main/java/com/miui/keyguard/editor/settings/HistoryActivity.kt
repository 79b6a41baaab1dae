/*
 * Activity that only inflates activity_history_wallpaper as its content and sets no other state.
 */
package com.miui.keyguard.editor.settings

import android.os.Bundle

import com.miui.keyguard.editor.R

import miuix.appcompat.app.AppCompatActivity

class HistoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_wallpaper)
    }
}
