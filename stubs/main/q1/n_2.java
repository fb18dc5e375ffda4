// Stands for mcumgr FirmwareUpgradeManager's validate step: c = its logger, f(...) = go on with the
// flags read from the bootloader info.
package q1;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class n_2 {
    public static final Logger c = LoggerFactory.getLogger("FirmwareUpgradeManager");

    public static void f(n_2 manager, A1.a_2 upgrade, boolean first, boolean second, boolean third) {
        manager.validate(upgrade, first, second, third);
    }

    public abstract void validate(A1.a_2 upgrade, boolean first, boolean second, boolean third);
}
