// Stand-in for the progress-transfer server, which can't be had: a small HTTP server on 127.0.0.1 that keeps
// posted progress in memory.
package progressserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each POST body starts with the 5 header bytes and a type:
 * 2 stores the rest (version byte and fields) under a new 6-digit code and answers the code as
 * text; 3 is followed by a version byte and the 6 code digits and answers 0x07 + the stored bytes,
 * or 0x08 for an unknown code. Start it with `java -cp target/classes progressserver.ProgressServer
 * [port]` and point the app at it with -Dprogress.server=http://127.0.0.1:port.
 */
public final class ProgressServer {
  static final byte[] HEADER = {'S', 'W', 'P', 'R', 1};

  public final HttpServer server;
  public final Map<String, byte[]> stored = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();

  public ProgressServer(final int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The address the app's network.HttpHolder.serverUrl takes. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(final HttpExchange exchange) throws IOException {
    final byte[] body = exchange.getRequestBody().readAllBytes();
    final boolean valid = "POST".equals(exchange.getRequestMethod()) && (body.length > HEADER.length + 1)
        && Arrays.equals(Arrays.copyOf(body, HEADER.length), HEADER);
    final int type = valid ? body[HEADER.length] : 0;
    if (type == 2) {
      String code;
      do {
        code = String.format("%06d", random.nextInt(1000000));
      } while (stored.putIfAbsent(code, Arrays.copyOfRange(body, HEADER.length + 1, body.length)) != null);
      reply(exchange, HttpURLConnection.HTTP_OK, code.getBytes(StandardCharsets.US_ASCII));
    } else if ((type == 3) && (body.length == HEADER.length + 8)) {
      final String code = new String(body, HEADER.length + 2, 6, StandardCharsets.US_ASCII);
      final byte[] data = stored.get(code);
      if (data == null) {
        reply(exchange, HttpURLConnection.HTTP_OK, new byte[] {0x08});
      } else {
        final byte[] found = new byte[data.length + 1];
        found[0] = 0x07;
        System.arraycopy(data, 0, found, 1, data.length);
        reply(exchange, HttpURLConnection.HTTP_OK, found);
      }
    } else {
      reply(exchange, HttpURLConnection.HTTP_BAD_REQUEST, new byte[0]);
    }
  }

  private static void reply(final HttpExchange exchange, final int status, final byte[] data) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
    exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(data);
    }
  }

  public static void main(final String[] args) throws IOException {
    final ProgressServer s = new ProgressServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    System.out.println("Progress server at " + s.url());
  }
}
