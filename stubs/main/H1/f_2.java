// Stands for the holder mcumgr's FirmwareUpgradeManager hands to its bootloader-info callback:
// b = the upgrade settings, c = the manager.
package H1;

public final class f_2 {
    public Object b;
    public Object c;
}
