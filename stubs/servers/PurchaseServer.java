package servers;

import java.io.IOException;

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

    public static void main(String[] args) throws IOException {
        LicenceServer.serve("PurchaseServer", args.length > 0 ? Integer.parseInt(args[0]) : 8082, "unpaid");
    }
}
