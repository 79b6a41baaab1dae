package com.miui.keyguard.editor.homepage.model
