package com.xiaomi.opensdk.file.utils;

public class FileSDKUtils {
}
