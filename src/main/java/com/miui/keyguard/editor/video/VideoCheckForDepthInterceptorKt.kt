package com.miui.keyguard.editor.video

// Empty file
