package theme;

/**
 * 当前游戏主题（极速先锋）。Only its presence is read: a set theme gives SESSION_CONFIG the
 * game id "speed-pioneer" and enables the start button.
 */
public final class GameInfo {
    public final int kind;

    public GameInfo(int kind) {
        this.kind = kind;
    }
}
