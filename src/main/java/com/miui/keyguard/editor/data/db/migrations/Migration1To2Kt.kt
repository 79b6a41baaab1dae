package com.miui.keyguard.editor.data.db.migrations
