package com.miui.keyguard.editor.edit.classicclock
