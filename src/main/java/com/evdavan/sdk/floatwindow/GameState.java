/*
 * Process-wide holder of the game's server id and role id. Only getters appear here, so until
 * something sets the fields they read as 0 and null.
 */
package com.evdavan.sdk.floatwindow;

/**
 * The game's current server and role, as the game reports them.
 */
public final class GameState {

    private static final GameState instance = new GameState();

    private int serverId;
    private String roleId;

    private GameState() {
    }

    public static GameState getInstance() {
        return instance;
    }

    public int getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}
