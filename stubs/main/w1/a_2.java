// Stands for mcumgr McuMgrBootloaderInfoResponse (newer than the served 2.0.0): mode, noDowngrade.
package w1;

import io.runtime.mcumgr.response.McuMgrResponse;

public class a_2 extends McuMgrResponse {
    public int mode;
    public boolean noDowngrade;
}
