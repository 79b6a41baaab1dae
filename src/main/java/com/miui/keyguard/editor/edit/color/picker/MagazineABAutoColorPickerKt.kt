package com.miui.keyguard.editor.edit.color.picker
