package com.miui.keyguard.editor.edit.color.handler
