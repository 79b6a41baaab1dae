package com.miui.keyguard.shortcuts.list
