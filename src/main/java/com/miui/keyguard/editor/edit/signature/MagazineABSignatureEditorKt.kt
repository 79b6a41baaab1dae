package com.miui.keyguard.editor.edit.signature
