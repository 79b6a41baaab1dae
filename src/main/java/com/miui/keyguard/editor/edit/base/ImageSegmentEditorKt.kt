package com.miui.keyguard.editor.edit.base
