package com.xiaomi.aicr.paintmanager;

/**
 * 类PaintCheckStatus.java的实现描述：绘画check状态
 */
public class PaintCheckStatus {
}
