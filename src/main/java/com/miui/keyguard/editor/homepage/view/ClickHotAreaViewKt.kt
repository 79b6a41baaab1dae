package com.miui.keyguard.editor.homepage.view
