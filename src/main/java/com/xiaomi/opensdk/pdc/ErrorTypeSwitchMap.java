/*
 * A lookup table from ErrorType ordinal to case numbers 1 to 3, filled once in a static block; OK
 * and NEED_RESYNC keep 0.
 */
package com.xiaomi.opensdk.pdc;

/**
 * A missing ErrorType constant leaves its slot at 0, which matches no case.
 */
class ErrorTypeSwitchMap {
  // Maps each ErrorType ordinal to its case index for switches over ErrorType.
  static final int[] CASE_INDEX_BY_ORDINAL =
      new int[Constants.ErrorType.values().length];

  static {
    try {
      // Each entry has its own try, so one missing constant does not stop the others from being
      // filled.
      CASE_INDEX_BY_ORDINAL[Constants.ErrorType.UNRETRIABLE_ERROR.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      CASE_INDEX_BY_ORDINAL[Constants.ErrorType.RETRIABLE_ERROR.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      CASE_INDEX_BY_ORDINAL[Constants.ErrorType.AUTH_FAILED.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
