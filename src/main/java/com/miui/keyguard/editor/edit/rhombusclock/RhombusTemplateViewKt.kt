package com.miui.keyguard.editor.edit.rhombusclock
