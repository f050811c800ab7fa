/*
 * Holds only errorCode and msg, which Gson fills through the private fields.
 */
package com.selvatro.sample.base;

public class BaseResultNullModel {

    private int errorCode;
    private String msg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }
}
