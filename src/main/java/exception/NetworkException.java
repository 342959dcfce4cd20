/*
 * A checked exception for network failures that carries only a message.
 */
package exception;

/**
 * 服务器没有返回 200 时的网络错误
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
