package com.priberio.decode.code.model;

/**
 * 码值：vid 和 cid, as read from the marking string.
 */
public class Code {
    /**
     * Both parts are plain text. Nothing here checks that either one is set.
     */
    private String vid;
    private String cid;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
