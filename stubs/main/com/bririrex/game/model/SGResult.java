// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.model;

/**
 * 接口结果：code 1000 为成功，msg 与 data 携带内容（如登录串）
 */
public class SGResult {

    public static final int CODE_SUCC = 1000;
    public static final int CODE_UNKNOWN = -1;

    public static final SGResult succ = new SGResult(CODE_SUCC, "success", null);
    public static final SGResult unknown = new SGResult(CODE_UNKNOWN, "unknown", null);

    private final int code;
    private final String msg;
    private final String data;

    private SGResult(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static SGResult withCodeMsg(int code, String msg) {
        return new SGResult(code, msg, null);
    }

    public static SGResult withCodeMsg(int code, String msg, String data) {
        return new SGResult(code, msg, data);
    }

    public boolean isOK() {
        return code == CODE_SUCC;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "SGResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
