package com.tencent.mtt.game.export;

import java.io.Serializable;

/**
 * What a host asks the player view to start: the game, the channel it came from, data the host
 * passes through to the game, and whether the game runs against the sandbox servers (1).
 */
public class GameStartInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String gameId = "";
    public String ch = "";
    public String customData = "";
    public int sandboxEnv = 0;

    public GameStartInfo() {
    }
}
