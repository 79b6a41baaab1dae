package com.xiaomi.taiyi.sdk.base.annotation
