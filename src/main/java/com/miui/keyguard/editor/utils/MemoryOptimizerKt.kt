package com.miui.keyguard.editor.utils
