package com.miui.keyguard.editor.edit.wallpaper
