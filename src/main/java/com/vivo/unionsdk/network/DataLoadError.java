package com.vivo.unionsdk.network;

/**
 * Why a request failed, as NetworkTask reports it.
 */
public class DataLoadError {
    /** Connecting, writing or reading failed. */
    static final int ERROR_IO = 0;
    /** The body was not JSON or the parser rejected it. */
    static final int ERROR_PARSE = 1;
    /** The server answered with a status other than 200, or there was no parser. */
    static final int ERROR_HTTP_STATUS = 2;

    private final int errorCode;

    public DataLoadError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode;
    }

    public String getMessage() {
        switch (errorCode) {
            case ERROR_IO:
                return "network error";
            case ERROR_PARSE:
                return "parse error";
            case ERROR_HTTP_STATUS:
                return "http status error";
            default:
                return "error " + errorCode;
        }
    }

    @Override
    public String toString() {
        return "DataLoadError{code=" + errorCode + ", " + getMessage() + "}";
    }
}
