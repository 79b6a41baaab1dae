package com.miui.keyguard.editor.homepage.util
