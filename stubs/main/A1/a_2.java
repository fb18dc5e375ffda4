// Stands for mcumgr FirmwareUpgradeManager's upgrade settings (only passed along).
package A1;

public class a_2 {
}
