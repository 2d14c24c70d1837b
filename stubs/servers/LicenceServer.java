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
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LicenceServer::answer);
        server.start();
        System.out.println("LicenceServer: refusing every licence on http://127.0.0.1:" + port + "/");
    }

    static void answer(HttpExchange exchange) throws IOException {
        System.out.println("LicenceServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> 1 (refused)");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, REFUSED.length);
        OutputStream out = exchange.getResponseBody();
        out.write(REFUSED);
        out.close();
    }
}
