/*
 * Names four tamper checks, each holding a fixed English description that getDesc returns
 * unchanged.
 */
package security;

/**
 * 篡改检测类型枚举
 */
public enum TamperCheckType {

    IS_APP_DEBUGGABLE("App is Debuggable, FLAG_DEBUGGABLE is set in manifest file"),
    CHECK_APP_SIGNATURE("App Signature is not match"),
    HAS_DEBUGGER_ATTACHED("Debugger attached to app process is not allowed in release build type"),
    GET_DEBUG_FIELD("App BuildConfig.DEBUG is true in release build type");

    TamperCheckType(String desc) {
        this.desc = desc;
    }

    private final String desc;

    public String getDesc() {
        return desc;
    }

}
