package com.vivo.unionsdk.network;

/**
 * Result of a parsed response. Parsers fill what they read: a result code, a message and any
 * payload (e.g. the config map); subclasses add typed fields.
 */
public class DataEntity {
    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
