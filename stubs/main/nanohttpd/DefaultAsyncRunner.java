// Stands for NanoHTTPD's DefaultAsyncRunner: one daemon thread per client handler; running is the
// list of running handlers, exec(handler) starts one and closed(handler) drops it.
package nanohttpd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DefaultAsyncRunner {
    private long requestCount;
    public final List<ClientHandler> running = Collections.synchronizedList(new ArrayList<>());

    public void exec(ClientHandler handler) {
        this.requestCount++;
        this.running.add(handler);
        Thread thread = new Thread(handler);
        thread.setDaemon(true);
        thread.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        thread.start();
    }

    public void closed(ClientHandler handler) {
        this.running.remove(handler);
    }
}
