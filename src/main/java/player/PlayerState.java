package player;

/**
 * 一名选手及其设备的状态。The same object sits in MainActivity.players and DeviceManager.states.
 */
public final class PlayerState {
    /** 选手编号 1..n，也是 DeviceManager.states 的键。 */
    public int id;
    public String name;
    public int color;
    /** 头像 drawable。 */
    public int icon;
    public String deviceName;
    public String deviceAddress;
    /** -1 表示未知。 */
    public int batteryLevel;
    /** 1 待连接，2 连接中，3 已连接，4 连接失败。 */
    public int state;
    public String statusText;
    /** null 表示佩戴状态未知。 */
    public Boolean leadOffNormal;

    /** Back to idle with the given text; the device and its readings are cleared. */
    public final void setStatus(String text) {
        this.state = 1;
        this.statusText = text;
        this.deviceName = "";
        this.deviceAddress = "";
        this.batteryLevel = -1;
        this.leadOffNormal = null;
    }

    /** Moves the player to another slot: its number, colour and icon. */
    public final void setSlot(int id, int color, int icon) {
        this.id = id;
        this.color = color;
        this.icon = icon;
    }
}
