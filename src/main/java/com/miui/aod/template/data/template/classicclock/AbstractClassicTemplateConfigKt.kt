package com.miui.aod.template.data.template.classicclock
