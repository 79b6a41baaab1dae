package com.miui.keyguard.editor.base
