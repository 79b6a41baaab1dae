package com.miui.lockscreeninfo.utils
