/*
 * Holds a response code string and a payload of type T, exposed through getters only; both stay
 * null unless the private fields are set.
 */
package cn.alrotor.app.alipay.bean;

/**
 * 服务器的统一返回：errCode 为 "200" 表示成功，data 为内容
 */
public class ApiResult<T> {

    private String errCode;
    private T data;

    public String getErrCode() {
        return errCode;
    }

    public T getData() {
        return data;
    }
}
