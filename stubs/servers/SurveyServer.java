package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stands in for the game's survey/question server (JAD key Glu-Survey-Server-URL; Atlas.readConfig
 * puts "http://" in front of it). It is not the real service, only a small server that speaks the
 * same binary protocol, with its own questions and its own count of uploads, both in memory.
 *
 * Request (Atlas.postRequest/encodeRequest): POST, body = 18-byte header + payload.
 *   [0]=1 [1]=9 [2..3]=payload length [8..9]=version [14..15]=checksum [16]=type 1..5 [17]=0x24
 * Reply: a 6-byte header 01 03 LL LL TT 00 (the game reads 6 bytes, (h[1]&255)*2 = 6 so nothing more,
 * and dispatches on TT = h[4]), then the body the matching Atlas reader parses:
 *   1 sendRecordAdd(kind, block)  -> readItems:       s32 1, s8 0, s8 n, n x StringTable record
 *   2 sendPing                    -> readResponseInt: s32 1, s32 number of questions (10 per block)
 *   3 sendValue(answer)           -> readResultOk:    s32 1, s32 uploads so far, s8 0, s8 0 (0 = ok)
 *   4 sendQuery                   -> readItem:        s32 1, s8 0, s8 1, one StringTable record
 *   5 sendSync                    -> readErrorCode:   s32 1, s32 0 (no error)
 * StringTable record (StringTable.read): s32 id, UTF question, s8 n, n x (UTF answer, s8 points),
 * 7 x UTF wrong answers.
 * A bad header, checksum, type or payload length gets the error reply: type byte 0 with
 * s32 1, s32 1 in readErrorCode's layout. The game sends any type but 1..5 to handleFailedRequest, its
 * "request failed" path; a type-5 reply would be taken as a sync answer instead.
 *
 * Usage: java -cp target/classes servers.SurveyServer 8080
 */
public final class SurveyServer {

    /** Question, its answers as "text points, ..." (best first), and 7 wrong answers. */
    static final String[][] QUESTIONS = {
        {"Name something people do at a wedding.",
         "Dance 38, Eat 22, Cry 14, Drink 11, Kiss 8, Take photos 5",
         "Sleep, Mow the lawn, Do homework, Fix a car, Go fishing, Pay bills, Paint a fence"},
        {"Name a vegetable kids don't like.",
         "Broccoli 41, Spinach 20, Brussels sprouts 16, Peas 10, Carrots 7, Cabbage 4",
         "Candy, Chips, Cake, Pizza, Ice cream, Cookies, Popcorn"},
        {"Name something you take on a picnic.",
         "Basket 30, Blanket 27, Sandwiches 18, Drinks 12, Fruit 8, Plates 3",
         "Television, Bed, Washing machine, Piano, Desk, Bathtub, Oven"},
        {"Name a reason people go to the doctor.",
         "A cold 34, Check-up 25, Fever 16, Pain 12, Injury 8, Vaccine 4",
         "Haircut, Shopping, Holiday, Dinner, Movie, Car wash, Concert"},
        {"Name something that flies.",
         "Bird 45, Plane 30, Kite 10, Bee 7, Helicopter 5",
         "Fish, Car, Rock, Cow, Boat, Train, Turtle"},
        {"Name a game played at a birthday party.",
         "Musical chairs 32, Pin the tail 24, Hide and seek 18, Pinata 13, Tag 8, Charades 4",
         "Chess, Golf, Poker, Bowling, Darts, Polo, Fencing"},
        {"Name something you do when it rains.",
         "Open an umbrella 40, Run 20, Stay inside 16, Jump in puddles 12, Get wet 8, Sing 3",
         "Sunbathe, Mow the lawn, Fly a kite, Hang laundry, Have a picnic, Paint the fence, Get a tan"},
        {"Name a place people go on a first date.",
         "Restaurant 44, Movies 28, Park 12, Coffee shop 8, Bowling 5",
         "Dentist, Prison, Funeral, Bank, Post office, Hospital, Gas station"},
        {"Name something with buttons.",
         "Shirt 36, Phone 25, Remote 19, Coat 10, Elevator 6, Keyboard 3",
         "Banana, Pillow, Tree, Cup, Sock, Towel, Spoon"},
        {"Name something you wear on your feet.",
         "Shoes 48, Socks 28, Slippers 10, Boots 8, Sandals 5",
         "Hat, Gloves, Scarf, Belt, Tie, Glasses, Earrings"},
        {"Name something people often lose.",
         "Keys 52, Phone 18, Glasses 12, Wallet 9, Remote 6, Socks 3",
         "House, Car, Fridge, Bed, Tree, Sofa, Piano"},
        {"Name a drink people have in the morning.",
         "Coffee 58, Tea 18, Orange juice 13, Milk 7, Water 4",
         "Soup, Gravy, Ketchup, Vinegar, Syrup, Oil, Paint"},
    };

    /** Records per type-1 block (Atlas.slotCount). */
    static final int BLOCK = 10;
    /** Blocks on offer (they wrap round the questions); at least 2, since after a full cycle
     *  Atlas.advanceSaveSlot skips block 0 and with one block would ask for block -1. */
    static final int BLOCKS = Math.max(2, (QUESTIONS.length + BLOCK - 1) / BLOCK);
    /** Payload length of request types 1..5 (index 0 unused). */
    static final int[] PAYLOAD_LENGTH = {-1, 10, 4, 10, 6, 4};
    static final int ERROR = 1;

    static int uploads;
    static int lastUpload = -1;
    static int surveyCursor;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SurveyServer::handle); // the default executor runs one at a time
        server.start();
        System.out.println("SurveyServer: " + QUESTIONS.length + " questions in " + BLOCKS
                + " blocks on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = "POST the game's binary requests here\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(405, reply.length);
        } else {
            reply = answer(readAll(exchange.getRequestBody()));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, reply.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    static byte[] answer(byte[] body) throws IOException {
        if (body.length < 18 || body[0] != 1 || body[1] != 9 || u16(body, 2) != body.length - 18) {
            return error("bad header, " + body.length + " bytes");
        }
        int sum = checksum(body);
        if (sum != u16(body, 14)) {
            return error("bad checksum " + u16(body, 14) + ", expected " + sum);
        }
        int type = body[16];
        if (type < 1 || type > 5 || body.length - 18 != PAYLOAD_LENGTH[type]) {
            return error("bad type " + type + " or payload length " + (body.length - 18));
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body, 18, body.length - 18));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        String log;
        switch (type) {
        case 1: { // s32 1, s8 0, s8 kind, s32 block
            in.readInt();
            in.readByte();
            in.readByte();
            int block = in.readInt();
            int n = block >= 0 && block < BLOCKS ? BLOCK : 0;
            out.writeByte(0);
            out.writeByte(n);
            for (int i = 0; i < n; i++) {
                writeRecord(out, (block * BLOCK + i) % QUESTIONS.length);
            }
            log = "block " + block + " -> " + n + " questions";
            break;
        }
        case 2: // s32 1
            out.writeInt(BLOCKS * BLOCK);
            log = "count -> " + BLOCKS * BLOCK;
            break;
        case 3: { // s32 1, s32 answer, s8 0, s8 0
            in.readInt();
            lastUpload = in.readInt();
            uploads++;
            out.writeInt(uploads);
            out.writeByte(0);
            out.writeByte(0);
            log = "upload " + lastUpload + " -> ok, " + uploads + " uploads so far";
            break;
        }
        case 4: { // s32 1, s8 0, s8 1
            int id = surveyCursor++ % QUESTIONS.length;
            out.writeByte(0);
            out.writeByte(1);
            writeRecord(out, id);
            log = "survey question -> " + id;
            break;
        }
        default: // 5: s32 1
            out.writeInt(0);
            log = "sync -> code 0";
            break;
        }
        System.out.println("SurveyServer: type " + type + ": " + log);
        return withHeader(type, bytes.toByteArray());
    }

    /** The error reply: an unknown type (0), so the game takes its failure path, and an error code. */
    static byte[] error(String why) throws IOException {
        System.out.println("SurveyServer: " + why + " -> error reply");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeInt(ERROR);
        return withHeader(0, bytes.toByteArray());
    }

    /** One StringTable record as StringTable.read reads it. */
    static void writeRecord(DataOutputStream out, int id) throws IOException {
        String[] q = QUESTIONS[id];
        String[] answers = q[1].split(", ");
        String[] wrong = q[2].split(", ");
        out.writeInt(id);
        out.writeUTF(q[0]);
        out.writeByte(answers.length);
        for (String answer : answers) {
            int space = answer.lastIndexOf(' ');
            out.writeUTF(answer.substring(0, space));
            out.writeByte(Integer.parseInt(answer.substring(space + 1)));
        }
        for (int i = 0; i < 7; i++) {
            out.writeUTF(wrong[i]);
        }
    }

    static byte[] withHeader(int type, byte[] payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeByte(3); // header length in 16-bit words: 6 bytes
        out.writeShort(payload.length);
        out.writeByte(type);
        out.writeByte(0);
        out.write(payload);
        return bytes.toByteArray();
    }

    /** Atlas.encodeRequest's checksum, over a header whose bytes 14..15 are 0 and then the payload. */
    static int checksum(byte[] body) throws IOException {
        String suffix = u16(body, 8) + "_0_0_0_0_0";
        int key = hash(hash(0, null, "CHECKSUM_SALT".getBytes("UTF-8"), 4), null, suffix.getBytes("UTF-8"), 4);
        byte[] k8 = new byte[8];
        for (int i = 0; i < 4; i++) {
            k8[i] = k8[i + 4] = (byte) (key >> (24 - 8 * i));
        }
        byte[] header = new byte[18];
        System.arraycopy(body, 0, header, 0, 18);
        header[14] = header[15] = 0;
        byte[] payload = new byte[body.length - 18];
        System.arraycopy(body, 18, payload, 0, payload.length);
        return hash(hash(0, k8, header, 2), k8, payload, 2);
    }

    /** Atlas.hashChecksum: one-at-a-time hash over both arrays; bits 4 keeps 32 bits, 2 folds to 16. */
    static int hash(int seed, byte[] first, byte[] second, int bits) {
        for (byte[] data : new byte[][] {first, second}) {
            for (int i = 0; data != null && i < data.length; i++) {
                int step = seed + data[i];
                int mix = step + (step << 10);
                seed = mix ^ mix >> 6;
            }
        }
        int combined = seed + (seed << 3);
        int shifted = combined ^ combined >> 11;
        seed = shifted + (shifted << 15);
        return bits == 4 ? seed : (seed >> 16 & 0xffff ^ seed & 0xffff);
    }

    static int u16(byte[] b, int at) {
        return (b[at] & 255) << 8 | b[at + 1] & 255;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
