package com.miui.aod.stylelist
