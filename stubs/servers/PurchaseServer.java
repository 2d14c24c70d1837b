package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stands in for the billing/purchase server (JAD key Glu-Demo-Activation-Purchase-URL) that
 * Atlas.callUrl asks after the player enters a phone number to buy the full game:
 * GET <purchase-url>type=mrc|non_mrc&gid=..&phNo=..&placeHolder=null
 *
 * It ALWAYS answers unpaid. callUrl wants HTTP 200 and looks only at the first byte: '0' = paid,
 * '1' = refused; anything else is retried. So the game shows Glu-Demo-Upgrade-Phone-Number-Fail.
 *
 * Usage: java -cp target/classes servers.PurchaseServer 8082
 */
public final class PurchaseServer {

    /** '1' (refused), padded to the 6 bytes callUrl reads. */
    static final byte[] UNPAID = {'1', ' ', ' ', ' ', ' ', '\n'};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PurchaseServer::answer);
        server.start();
        System.out.println("PurchaseServer: answering unpaid on http://127.0.0.1:" + port + "/");
    }

    static void answer(HttpExchange exchange) throws IOException {
        System.out.println("PurchaseServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> 1 (unpaid)");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, UNPAID.length);
        OutputStream out = exchange.getResponseBody();
        out.write(UNPAID);
        out.close();
    }
}
