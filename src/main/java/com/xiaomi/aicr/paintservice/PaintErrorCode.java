package com.xiaomi.aicr.paintservice;

/**
 * 绘画插件异常类型
 *
 */
public @interface PaintErrorCode {
}
