package com.evrania.sdk.entity;

/**
 * An error handed to R2Callback.onError: the server's code (or an SDK code such as "-404") and
 * its description.
 */
public class R2Error {
    private String code = "";
    private String desc = "";

    public R2Error() {
    }

    public R2Error(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "R2Error{code='" + code + "', desc='" + desc + "'}";
    }
}
