package com.xiaomi.opensdk.pdc;

/**
 * A missing ErrorType constant leaves its slot at 0, which matches no case.
 */
class OpenProfileManager$1 {
  // Maps each ErrorType ordinal to its case index for switches over ErrorType.
  static final int[] $SwitchMap$com$xiaomi$opensdk$pdc$Constants$ErrorType =
      new int[Constants.ErrorType.values().length];

  static {
    try {
      $SwitchMap$com$xiaomi$opensdk$pdc$Constants$ErrorType[Constants.ErrorType.UNRETRIABLE_ERROR.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xiaomi$opensdk$pdc$Constants$ErrorType[Constants.ErrorType.RETRIABLE_ERROR.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xiaomi$opensdk$pdc$Constants$ErrorType[Constants.ErrorType.AUTH_FAILED.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
