/*
 * Plain stand-in for the Tencent ad SDK (not rebuilt, not served here): the "no ad" error.
 */
package com.qq.e.comm.util;

public class AdError {
}
