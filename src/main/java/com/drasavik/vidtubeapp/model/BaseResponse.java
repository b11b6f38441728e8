package com.drasavik.vidtubeapp.model;

import java.io.Serializable;

/**
 * The backend's reply envelope, e.g. {"code":0,"msg":"ok","data":{...}}. Code 0 means success;
 * ResultCallback hands data to onSuccess then, and turns any other code into a ResultException.
 */
public class BaseResponse<T> implements Serializable {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
