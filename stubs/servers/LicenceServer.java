package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stands in for the carrier licence server (JAD key MRC-Server) that LicenseCanvas.requestLicenseStatus
 * asks: GET <MRC-Server>?[type=demo&]uid=..&cid=..&gid=..&ver=..
 *
 * It ALWAYS refuses. LicenseCanvas wants HTTP 200 and reads up to 6 bytes; a first byte of '1' gives
 * result 1 = refused (trial: stays a trial; full game: "Access Denied"). '0', '2', '3'+6001/6002, and
 * "unreachable" (result -1, forgiven for the grace runs) would all let the game through, so this
 * server must answer, and answer '1'.
 *
 * Usage: java -cp target/classes servers.LicenceServer 8081
 */
public final class LicenceServer {

    /** '1' padded to the 6 bytes LicenseCanvas reads. */
    static final byte[] REFUSED = {'1', ' ', ' ', ' ', ' ', '\n'};

    public static void main(String[] args) throws IOException {
        serve("LicenceServer", args.length > 0 ? Integer.parseInt(args[0]) : 8081, "refused");
    }

    /**
     * Answers every request on the port with REFUSED, the '1' that both the licence check and the
     * purchase request read as a refusal, and logs each request under the server's name.
     */
    static void serve(final String name, int port, final String meaning) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, name, meaning));
        server.start();
        System.out.println(name + ": answering '1' (" + meaning + ") on http://127.0.0.1:" + port + "/");
    }

    static void answer(HttpExchange exchange, String name, String meaning) throws IOException {
        System.out.println(name + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> 1 (" + meaning + ")");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, REFUSED.length);
        OutputStream out = exchange.getResponseBody();
        out.write(REFUSED);
        out.close();
    }
}
