package com.lansavik.umeng.message;

/** A custom push message: a key that picks its handler and the value handed to it. */
public class CustomMessage {

    private final String key;
    private final String value;

    public CustomMessage(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
