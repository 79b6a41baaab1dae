package com.miui.keyguard.editor.edit.view
