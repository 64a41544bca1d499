/*
 * Immutable pair of a real-name prompt type and its text, both fixed by the constructor and only
 * read back through the getters.
 */
package com.evdavan.sdk.bean;

/**
 * When and with which text the SDK asks for the real name, from the SDK config.
 */
public class RealNameConfig {
    private final int type;
    private final String content;

    public RealNameConfig(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
