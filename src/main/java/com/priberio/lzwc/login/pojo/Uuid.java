package com.priberio.lzwc.login.pojo;

/**
 * Body of the UUID bind check and bind requests: the device's UUID and the user's name.
 */
public class Uuid {
    private String uuid;
    private String username;

    /**
     * LoginActivity makes this once, keeps it in preferences, and reuses it for every user.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
