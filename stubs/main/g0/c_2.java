// Stands for NanoHTTPD's DefaultAsyncRunner: one daemon thread per client handler; c is the list of
// running handlers, d(handler) is exec(handler).
package g0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class c_2 {
    private long requestCount;
    public final List<h1.a_2> c = Collections.synchronizedList(new ArrayList<>());

    public void d(h1.a_2 handler) {
        this.requestCount++;
        this.c.add(handler);
        Thread thread = new Thread(handler);
        thread.setDaemon(true);
        thread.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        thread.start();
    }

    public void closed(h1.a_2 handler) {
        this.c.remove(handler);
    }
}
