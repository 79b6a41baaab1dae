package com.miui.keyguard.editor
