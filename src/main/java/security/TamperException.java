package security;

/**
 * An unchecked SecurityException carrying a description, so callers need not declare it.
 */
public class TamperException extends SecurityException {

    /**
     * 构造方法
     *
     * @param desc 描述信息
     */
    public TamperException(String desc) {
        super(desc);
    }

}
