package com.velsazo.framework.device;

/**
 * The device as registered for push notifications. Filled by plain Gson from {"id": N}.
 */
public class SCFDevice {

    private int id;
    private String token;

    public SCFDevice(int id, String token) {
        this.id = id;
        this.token = token;
    }

    public int getId() {
        return id;
    }
}
