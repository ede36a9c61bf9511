import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's online score service, on this machine, keeping everything in memory.
 * A request is GET <path>?a=0x<HEX>: two hex digits a character, each XORed with the previous plain
 * character (the first with the length). Commands: valid,name,code / add,name,code,gameKey,score /
 * synchronize,,,gameKey / getpos,id,id,... Replies start with ss:OK or ss:ER.
 * Start: java -cp target/classes ScoreServer [port] (default 8099).
 */
public final class ScoreServer {
    private final Map<String, String> codes = new HashMap<String, String>();
    /** Each score: {id, name, gameKey, score}. */
    private final List<String[]> scores = new ArrayList<String[]>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        start(port);
        System.out.println("score service on http://127.0.0.1:" + port + "/scoreservice.php?a=");
    }

    public static HttpServer start(int port) throws IOException {
        final ScoreServer service = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> service.handle(exchange));
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String reply;
        try {
            reply = answer(decode(query.substring(query.indexOf("a=") + 2)));
        } catch (RuntimeException e) {
            reply = "ss:ER";
        }
        byte[] body = reply.getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String decode(String arg) {
        String hex = arg.startsWith("0x") ? arg.substring(2) : arg;
        StringBuilder plain = new StringBuilder();
        int prev = hex.length() / 2;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            int c = Integer.parseInt(hex.substring(i, i + 2), 16) ^ prev;
            plain.append((char) c);
            prev = c;
        }
        return plain.toString();
    }

    synchronized String answer(String plain) {
        String[] f = plain.split(",", -1);
        switch (f[0]) {
            case "valid":
                return checkCode(f[1], f[2]) ? "ss:OK" : "ss:ER";
            case "add":
                if (!checkCode(f[1], f[2])) {
                    return "ss:ER";
                }
                Integer.parseInt(f[4]);
                String id = String.valueOf(scores.size() + 1);
                scores.add(new String[]{id, f[1], f[3], f[4]});
                return "ss:OK" + id;
            case "synchronize": {
                StringBuilder out = new StringBuilder("ss:OK");
                for (String[] s : table(f[3])) {
                    out.append(out.length() > 5 ? "|" : "").append(s[0]).append(',').append(s[1]).append(',').append(s[3]);
                }
                return out.toString();
            }
            case "getpos": {
                StringBuilder out = new StringBuilder("ss:OK");
                for (int i = 1; i < f.length; i++) {
                    out.append(i > 1 ? "," : "").append(rank(f[i]));
                }
                return out.toString();
            }
            default:
                return "ss:ER";
        }
    }

    /** A new name registers its code; a known one must match it. */
    private boolean checkCode(String name, String code) {
        String known = codes.get(name);
        if (known == null) {
            codes.put(name, code);
            return true;
        }
        return known.equals(code);
    }

    /** The scores of one game, best first. */
    private List<String[]> table(String gameKey) {
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] s : scores) {
            if (s[2].equals(gameKey)) {
                rows.add(s);
            }
        }
        rows.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
        return rows;
    }

    private int rank(String id) {
        for (String[] s : scores) {
            if (s[0].equals(id)) {
                return table(s[2]).indexOf(s) + 1;
            }
        }
        return 0;
    }
}
