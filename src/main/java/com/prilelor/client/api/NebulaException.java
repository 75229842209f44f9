package com.prilelor.client.api;

/**
 * 业务相关异常
 */
public class NebulaException extends RuntimeException {

    /**
     * Stays 0 unless one of the int constructors sets it.
     */
    private int errorCode;
    
    public NebulaException(String msg,Throwable t){
    	super(msg,t);
    }

    public NebulaException() {
        super();
    }

    public NebulaException(String msg) {
        super(msg);
    }

    public NebulaException(int errorCode) {
        super(String.format("error code: %d", errorCode));
        this.errorCode = errorCode;
    }

    /**
     * For example, the message reads "error code: 9, msg: java.lang.Integer".
     */
    public NebulaException(int errorCode, String msg) {
        super(String.format("error code: %d, msg: %s", errorCode, msg));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
