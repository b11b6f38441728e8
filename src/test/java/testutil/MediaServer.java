package testutil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A media host on loopback serving one file of random bytes: HEAD gives its Content-Length; GET with
 * "Range: bytes=a-b" or "bytes=a-" answers 206 with those bytes, or the whole file with 200 when
 * ranges are off; the next failGets GETs get errorStatus instead; holdAt stalls a GET mid-way.
 */
public final class MediaServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public final byte[] bytes;
    /** The Range header of every GET, in order ("" when none was sent). */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    public volatile boolean rangeSupport = true;
    /** When set, HEAD answers only after it opens. */
    public volatile CountDownLatch headGate;
    /** GETs still to be answered with errorStatus; Integer.MAX_VALUE for all. */
    public volatile int failGets;
    public volatile int errorStatus = 500;
    private final List<CountDownLatch> gates = new CopyOnWriteArrayList<>();
    private final List<Long> holds = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    public MediaServer(int size, long seed) throws IOException {
        bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(threads);
        server.start();
    }

    public String url(String name) {
        return "http://localhost:" + server.getAddress().getPort() + "/" + name;
    }

    /** The next GET whose bytes include offset sends the bytes before it, then waits for the gate. */
    public synchronized CountDownLatch holdAt(long offset) {
        gates.add(new CountDownLatch(1));
        holds.add(offset);
        return gates.get(gates.size() - 1);
    }

    /** The first armed hold within (from, to], disarmed, or null. */
    private synchronized Object[] takeHold(long from, long to) {
        for (int i = 0; i < holds.size(); i++) {
            long offset = holds.get(i);
            if (offset > from && offset <= to) {
                holds.set(i, -1L);
                return new Object[]{offset, gates.get(i)};
            }
        }
        return null;
    }

    public void stop() {
        for (CountDownLatch gate : gates) {
            gate.countDown();
        }
        server.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("HEAD".equals(exchange.getRequestMethod())) {
                CountDownLatch gate = headGate;
                if (gate != null) {
                    gate.await(20, TimeUnit.SECONDS);
                }
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range == null ? "" : range);
            if (failGets > 0) {
                failGets--;
                exchange.sendResponseHeaders(errorStatus, -1);
                return;
            }
            int from = 0;
            int to = bytes.length - 1;
            Matcher m = RANGE.matcher(range == null ? "" : range);
            boolean partial = rangeSupport && m.matches();
            if (partial) {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Integer.parseInt(m.group(2)));
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
            exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
            OutputStream out = exchange.getResponseBody();
            for (Object[] hold = takeHold(from, to); hold != null; hold = takeHold(from, to)) {
                int at = (int) (long) (Long) hold[0];
                out.write(bytes, from, at - from);
                out.flush();
                ((CountDownLatch) hold[1]).await(20, TimeUnit.SECONDS);
                from = at;
            }
            out.write(bytes, from, to - from + 1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException ignored) {
            // the app closed the connection (pause, delete)
        } finally {
            exchange.close();
        }
    }
}
