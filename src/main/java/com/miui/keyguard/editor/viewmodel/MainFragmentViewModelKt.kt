package com.miui.keyguard.editor.viewmodel
