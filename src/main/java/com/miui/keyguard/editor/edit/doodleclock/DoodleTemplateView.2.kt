package com.miui.keyguard.editor.edit.doodleclock
