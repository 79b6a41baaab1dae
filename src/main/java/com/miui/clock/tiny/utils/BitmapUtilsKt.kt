package com.miui.clock.tiny.utils
