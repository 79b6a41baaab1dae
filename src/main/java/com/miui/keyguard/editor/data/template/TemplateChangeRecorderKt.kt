package com.miui.keyguard.editor.data.template
