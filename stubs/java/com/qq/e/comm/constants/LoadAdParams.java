/*
 * Plain stand-in for the Tencent ad SDK (not rebuilt, not served here): ad request extras.
 */
package com.qq.e.comm.constants;

import java.util.Map;

public class LoadAdParams {

    public void setDevExtra(Map<String, String> extra) {
    }
}
