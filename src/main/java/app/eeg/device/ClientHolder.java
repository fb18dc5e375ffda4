/*
 * Holds one client reference for tasks that pass it along, such as the firmware check.
 */
package app.eeg.device;

import com.prisaro.eegsdk.ZytwEegClient;

public final class ClientHolder {
    public final ZytwEegClient client;

    public ClientHolder(ZytwEegClient client) {
        this.client = client;
    }
}
