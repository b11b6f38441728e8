package com.drasavik.vidtubeapp.net;

/**
 * A failure with a code and a text for the user (desc). Codes used by the app: 2 no network,
 * -3 unexpected error, 123 file error; HTTP statuses and server codes are passed through. The
 * four-argument form also keeps the server's own code and message.
 */
public class ResultException extends Exception {
    private final int code;
    private String desc;
    private int serverCode;
    private String serverMsg;

    public ResultException(int code, String desc) {
        super(desc);
        this.code = code;
        this.desc = desc;
    }

    public ResultException(int code, String desc, int serverCode, String serverMsg) {
        this(code, desc);
        this.serverCode = serverCode;
        this.serverMsg = serverMsg;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
