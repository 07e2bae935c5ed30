/*
 * STAND-IN for the trading servers, which can't be had: not the real servers, only enough of them
 * to run the client on one machine. It listens on loopback only and answers from the plain text
 * files in stubs/data (users, scrips, indices, futures, order-book depth), moving every price a
 * little on each tick.
 *
 *   Streaming: the interactive socket answers one reply per request; the broadcast socket takes
 *   the client key, then pushes quotes for what that client has open.
 *   Polling:   HTTP GET or POST to /MPIB/mpibRequest.jsp with the client's operations.
 *
 * Run from the project root:
 *   java stubs/TradeServer.java [interactivePort] [broadcastPort] [httpPort] [pingerSeconds] [dataDir]
 * Defaults: 41599 59598 8080 10 stubs/data
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

public class TradeServer {

    /** A scrip on one exchange, an index or a futures contract: whatever has a moving price. */
    static class Quote {
        String exch, scrip, exchSymbol, code, company, group, category, instrument, expiry;
        boolean index;
        double price, previousTick, close, open, high, low;
        long volume;
        int lastQuantity;
        String[] buyQuantities = {}, sellQuantities = {};
    }

    static class User {
        String id, key;
        List<String> watch = new ArrayList<>(); // "SCRIP:EXCH"
    }

    /** What one logged-in client has open; the broadcast pusher reads it on every tick. */
    static class Session {
        User user;
        boolean marketWatch;
        Quote details, orderBook;
        String futures;
        DataOutputStream broadcast;
    }

    final Map<String, Quote> quotes = new LinkedHashMap<>();   // "EXCH:SCRIP"
    final List<Quote> contracts = new ArrayList<>();
    final Map<String, String> underlyings = new LinkedHashMap<>(); // index name -> futures underlying
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Random random = new Random();
    final int pinger;

    TradeServer(Path data, int pinger) throws IOException {
        this.pinger = pinger;
        for (String[] f : rows(data.resolve("scrips.txt"))) {
            Quote q = quote(f[0], f[1], f[7], f[8]);
            q.exchSymbol = f[2]; q.code = f[3]; q.company = f[4]; q.group = f[5]; q.category = f[6];
            q.volume = Long.parseLong(f[9]);
            quotes.put(f[0] + ":" + f[1], q);
        }
        for (String[] f : rows(data.resolve("indices.txt"))) {
            Quote q = quote(f[0], f[1], f[3], f[4]);
            q.index = true;
            quotes.put(f[0] + ":" + f[1], q);
            if (f[2].length() > 0) {
                underlyings.put(f[1], f[2]);
            }
        }
        for (String[] f : rows(data.resolve("futures.txt"))) {
            Quote q = quote("NSE", f[1], f[3], f[4]);
            q.instrument = f[0]; q.expiry = f[2];
            contracts.add(q);
        }
        for (String[] f : rows(data.resolve("orderbook.txt"))) {
            String[] key = f[0].split(":");
            Quote q = find(key[1], key[0]);
            q.buyQuantities = f[1].split(",");
            q.sellQuantities = f[2].split(",");
        }
        for (String[] f : rows(data.resolve("users.txt"))) {
            User u = new User();
            u.id = f[0]; u.key = f[1];
            u.watch.addAll(Arrays.asList(f[2].split(",")));
            users.put(u.id, u);
        }
    }

    static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    static Quote quote(String exch, String scrip, String price, String close) {
        Quote q = new Quote();
        q.exch = exch; q.scrip = scrip;
        q.price = q.previousTick = q.open = q.high = q.low = Double.parseDouble(price);
        q.close = Double.parseDouble(close);
        return q;
    }

    public static void main(String[] args) throws Exception {
        int interactivePort = args.length > 0 ? Integer.parseInt(args[0]) : 41599;
        int broadcastPort = args.length > 1 ? Integer.parseInt(args[1]) : 59598;
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
        int pinger = args.length > 3 ? Integer.parseInt(args[3]) : 10;
        Path data = Paths.get(args.length > 4 ? args[4] : "stubs/data");
        TradeServer server = new TradeServer(data, pinger);
        server.listen(interactivePort, server::interactive);
        server.listen(broadcastPort, server::broadcast);
        server.listen(httpPort, server::http);
        System.out.println("Stand-in trade server on 127.0.0.1: interactive " + interactivePort
                + ", broadcast " + broadcastPort + ", http " + httpPort);
        while (true) {
            Thread.sleep(1000);
            server.tick();
        }
    }

    interface Handler {
        void handle(Socket socket) throws IOException;
    }

    void listen(int port, Handler handler) throws IOException {
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = listener.accept();
                    new Thread(() -> {
                        try (Socket s = socket) {
                            handler.handle(s);
                        } catch (IOException e) {
                            // the client went away
                        }
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    // ---------------------------------------------------------------- prices

    /**
     * Moves every price by a small random step, then pushes the open feeds to each client. The
     * pushes are built under the lock and written outside it, so a client that stops reading
     * holds up no request.
     */
    void tick() {
        Map<Session, byte[]> pushes = new HashMap<>();
        synchronized (this) {
            List<Quote> all = new ArrayList<>(quotes.values());
            all.addAll(contracts);
            for (Quote q : all) {
                q.previousTick = q.price;
                int step = random.nextInt(5) - 2; // -2..2 steps of half a per mille
                q.price = Math.max(0.05, Math.round((q.price * (1 + step * 0.0005)) * 20) / 20.0);
                q.high = Math.max(q.high, q.price);
                q.low = Math.min(q.low, q.price);
                q.lastQuantity = 1 + random.nextInt(500);
                q.volume += q.lastQuantity;
            }
            for (Session s : sessions.values()) {
                if (s.broadcast != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try {
                        push(s, new DataOutputStream(bytes));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    pushes.put(s, bytes.toByteArray());
                }
            }
        }
        for (Map.Entry<Session, byte[]> e : pushes.entrySet()) {
            try {
                e.getKey().broadcast.write(e.getValue());
                e.getKey().broadcast.flush();
            } catch (IOException | NullPointerException gone) {
                e.getKey().broadcast = null;
            }
        }
    }

    static String time() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static String hundredths(double value) {
        return Long.toString(Math.round(value * 100));
    }

    static double percent(Quote q) {
        return (q.price - q.close) * 100 / q.close;
    }

    /** The average traded price the details show, made up from the day's prices. */
    static double average(Quote q) {
        return (q.open + q.high + q.low + q.price) / 4;
    }

    /** Order-book level price: buy side (-1) steps down from the last price, sell side (1) up. */
    static double depthPrice(Quote q, int side, int level) {
        return q.price + side * 0.05 * (level + 1);
    }

    /** 0-2 price unchanged, 3-5 up, 6-8 down; inside each group: change zero, positive, negative. */
    static byte colour(Quote q) {
        int group = q.price == q.previousTick ? 0 : q.price > q.previousTick ? 3 : 6;
        double change = Math.round(percent(q) * 100);
        return (byte) (group + (change == 0 ? 0 : change > 0 ? 1 : 2));
    }

    /**
     * Finds a scrip or an index by name on the given exchange, then on any exchange, or a futures
     * contract by its full name (INSTR-SCRIP-EXPIRY).
     */
    Quote find(String scrip, String exch) {
        Quote q = quotes.get(exch + ":" + scrip);
        if (q == null) {
            for (Quote other : quotes.values()) {
                if (other.index && other.scrip.equalsIgnoreCase(scrip)) {
                    return other;
                }
            }
            for (Quote c : contracts) {
                if (contractName(c).equals(scrip)) {
                    return c;
                }
            }
        }
        return q;
    }

    List<Quote> contractsOf(String underlying) {
        List<Quote> list = new ArrayList<>();
        for (Quote c : contracts) {
            if (c.scrip.equalsIgnoreCase(underlying)) {
                list.add(c);
            }
        }
        return list;
    }

    /** The stock or the index that a futures underlying follows. */
    Quote baseOf(String underlying) {
        for (Map.Entry<String, String> e : underlyings.entrySet()) {
            if (e.getValue().equals(underlying)) {
                return find(e.getKey(), "NSE");
            }
        }
        return quotes.get("NSE:" + underlying);
    }

    String underlyingOf(String scrip) {
        String mapped = underlyings.get(scrip.toUpperCase());
        return mapped != null ? mapped : scrip;
    }

    // ---------------------------------------------------------------- streaming, interactive

    void interactive(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        Session session = null;
        User user = null;
        int type;
        while ((type = in.read()) != -1) {
            synchronized (this) {
                switch (type) {
                    case 1: {
                        String id = in.readUTF(), key = in.readUTF();
                        in.readByte(); in.readByte(); in.readBoolean();
                        user = users.get(id);
                        out.writeByte(2);
                        if (user == null || !user.key.equals(key)) {
                            user = null;
                            out.writeBoolean(false);
                            out.writeUTF("Invalid Client ID or User Key.");
                            out.writeInt(pinger);
                            out.writeByte(0);
                        } else {
                            session = new Session();
                            session.user = user;
                            session.marketWatch = true; // the client shows the market watch first
                            sessions.put(user.id, session);
                            out.writeBoolean(true);
                            out.writeUTF("Welcome " + user.id);
                            out.writeInt(pinger);
                            out.writeByte(user.watch.size() * 2);
                            for (String item : user.watch) {
                                out.writeUTF(item.split(":")[0]);
                                out.writeUTF(item.split(":")[1]);
                            }
                        }
                        break;
                    }
                    case 24:
                        in.readUTF(); in.readUTF(); in.readUTF();
                        out.writeByte(25);
                        break;
                    case 26:
                        out.writeByte(27);
                        break;
                    case 18:
                    case 20:
                        session.marketWatch = type == 18;
                        out.writeByte(type + 1);
                        break;
                    case 8: {
                        String item = in.readUTF() + ":" + (in.readBoolean() ? "NSE" : "BSE");
                        String refusal = addRefusal(user, item);
                        if (refusal == null) {
                            user.watch.add(item);
                        }
                        out.writeByte(9);
                        out.writeBoolean(refusal == null);
                        out.writeUTF(refusal == null ? "Scrip added" : refusal);
                        break;
                    }
                    case 3: {
                        String item = in.readUTF() + ":" + (in.readBoolean() ? "NSE" : "BSE");
                        out.writeByte(4);
                        out.writeBoolean(user.watch.size() > 1 && user.watch.remove(item));
                        break;
                    }
                    case 10: {
                        Quote q = find(in.readUTF(), in.readBoolean() ? "NSE" : "BSE");
                        session.details = q;
                        out.writeByte(11);
                        writeDetails(out, q);
                        break;
                    }
                    case 6: {
                        Quote q = find(in.readUTF(), in.readBoolean() ? "NSE" : "BSE");
                        session.orderBook = q;
                        out.writeByte(7);
                        writeOrderBook(out, q);
                        break;
                    }
                    case 28:
                    case 22:
                    case 34:
                        in.readUTF(); in.readBoolean();
                        if (type == 28) {
                            session.details = null;
                        } else if (type == 22) {
                            session.orderBook = null;
                        } else {
                            session.futures = null;
                        }
                        out.writeByte(type + 1);
                        break;
                    case 31: {
                        Quote q = find(in.readUTF(), in.readBoolean() ? "NSE" : "BSE");
                        boolean known = q != null && !q.index;
                        out.writeByte(30);
                        out.writeUTF(known ? q.exchSymbol : "0");
                        out.writeUTF(known ? q.code : "");
                        out.writeUTF(known ? q.group : "");
                        out.writeUTF(known ? q.category : "");
                        out.writeUTF(known ? q.company : "");
                        break;
                    }
                    case 36: {
                        String scrip = in.readUTF();
                        in.readBoolean();
                        String underlying = underlyingOf(scrip);
                        List<Quote> list = contractsOf(underlying);
                        out.writeByte(37);
                        out.writeBoolean(!list.isEmpty());
                        if (list.isEmpty()) {
                            out.writeByte(1);
                            out.writeUTF("Futures not available for " + scrip);
                            break;
                        }
                        session.futures = underlying;
                        out.writeUTF(underlying);
                        out.writeByte(list.size() + 1);
                        for (Quote c : list) {
                            writeContract(out, c);
                        }
                        Quote base = baseOf(underlying);
                        if (list.get(list.size() - 1).instrument.equals("FUTSTK")) {
                            writeMarketWatch(out, base);
                        } else {
                            writeIndex(out, base);
                        }
                        break;
                    }
                    default:
                        return; // unknown request: nothing sensible can be read after it
                }
                out.flush();
            }
        }
    }

    String addRefusal(User user, String item) {
        String[] parts = item.split(":");
        if (find(parts[0], parts[1]) == null) {
            return "Scrip not found";
        }
        return user.watch.contains(item) ? "Scrip already in Market Watch" : null;
    }

    void writeMarketWatch(DataOutputStream out, Quote q) throws IOException {
        out.writeUTF(time());
        out.writeUTF(q.scrip);
        out.writeBoolean(q.exch.equals("NSE"));
        out.writeUTF(money(q.price));
        out.writeUTF(money(percent(q)));
        out.writeByte(colour(q));
    }

    void writeIndex(DataOutputStream out, Quote q) throws IOException {
        out.writeUTF(time());
        out.writeUTF(q.scrip);
        out.writeUTF(money(q.price));
        out.writeUTF(money(percent(q)));
        out.writeByte(colour(q));
        out.writeBoolean(q.exch.equals("NSE"));
    }

    void writeContract(DataOutputStream out, Quote c) throws IOException {
        out.writeUTF(time());
        out.writeUTF(c.scrip);
        out.writeUTF(c.instrument);
        out.writeUTF(c.expiry);
        out.writeUTF(money(c.price));
        out.writeUTF(money(percent(c)));
        out.writeByte(colour(c));
    }

    void writeDetails(DataOutputStream out, Quote q) throws IOException {
        out.writeUTF(time());
        out.writeUTF(q == null ? "0" : money(q.price));
        out.writeUTF(q == null ? "0" : money(percent(q)));
        out.writeLong(q == null ? 0 : q.volume);
        out.writeInt(q == null ? 0 : q.lastQuantity);
        out.writeUTF(q == null ? "0" : money(average(q)));
        out.writeUTF(q == null ? "0" : money(q.open));
        out.writeUTF(q == null ? "0" : money(q.high));
        out.writeUTF(q == null ? "0" : money(q.low));
        out.writeUTF(q == null ? "0" : money(q.close));
        out.writeUTF(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        out.writeUTF(time());
    }

    void writeOrderBook(DataOutputStream out, Quote q) throws IOException {
        out.writeUTF(time());
        out.writeUTF(q == null ? "" : q.scrip);
        out.writeBoolean(q == null || q.exch.equals("NSE"));
        for (int side = -1; side <= 1; side += 2) {
            String[] quantities = q == null ? new String[0] : side < 0 ? q.buyQuantities : q.sellQuantities;
            out.writeByte(quantities.length * 2);
            for (int level = 0; level < quantities.length; level++) {
                out.writeUTF(money(depthPrice(q, side, level)));
                out.writeUTF(quantities[level]);
            }
        }
    }

    // ---------------------------------------------------------------- streaming, broadcast

    void broadcast(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        String clientKey = in.readUTF();
        synchronized (this) {
            Session session = sessions.get(clientKey);
            out.writeBoolean(session != null);
            out.flush();
            if (session == null) {
                return;
            }
            session.broadcast = out;
        }
        while (in.read() != -1) {
            // the client never writes again; this only notices when it goes away
        }
    }

    void push(Session s, DataOutputStream out) throws IOException {
        if (s.marketWatch) {
            for (Quote q : quotes.values()) {
                if (q.index) {
                    out.writeByte(15);
                    writeIndex(out, q);
                }
            }
            for (String item : s.user.watch) {
                Quote q = quotes.get(item.split(":")[1] + ":" + item.split(":")[0]);
                if (q != null && !q.index) {
                    out.writeByte(5);
                    writeMarketWatch(out, q);
                }
            }
        }
        if (s.details != null) {
            out.writeByte(11);
            writeDetails(out, s.details);
        }
        if (s.orderBook != null) {
            out.writeByte(7);
            writeOrderBook(out, s.orderBook);
        }
        if (s.futures != null) {
            List<Quote> list = contractsOf(s.futures);
            for (Quote c : list) {
                out.writeByte(37);
                writeContract(out, c);
            }
            Quote base = baseOf(s.futures);
            if (!base.index) {
                out.writeByte(5);
                writeMarketWatch(out, base);
            } else {
                out.writeByte(15);
                writeIndex(out, base);
            }
        }
    }

    // ---------------------------------------------------------------- polling, HTTP

    void http(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        int length = 0;
        String header;
        while ((header = in.readLine()) != null && header.length() > 0) {
            if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        char[] body = new char[length];
        for (int read = 0; read < length; ) {
            read += Math.max(0, in.read(body, read, length - read));
        }
        String target = requestLine.split(" ")[1];
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        String reply;
        int status = 200;
        if (!path.endsWith("/MPIB/mpibRequest.jsp")) {
            status = 404;
            reply = "Not found";
        } else {
            Map<String, String> params = new HashMap<>();
            String query = (question < 0 ? "" : target.substring(question + 1)) + "&" + new String(body);
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
            synchronized (this) {
                reply = operation(params);
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.ISO_8859_1);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/plain\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    String operation(Map<String, String> p) {
        String op = p.getOrDefault("operation", "");
        switch (op) {
            case "5": {
                User user = users.get(p.getOrDefault("userKey", ""));
                if (user == null || !user.key.equals(p.get("password"))) {
                    return "F^Invalid Client ID or User Key.";
                }
                StringBuilder reply = new StringBuilder("S^");
                for (String item : user.watch) {
                    reply.append(item.replace(':', ',')).append('^');
                }
                return reply.toString();
            }
            case "8": {
                StringBuilder reply = new StringBuilder();
                for (Map.Entry<String, String> e : underlyings.entrySet()) {
                    reply.append(e.getKey()).append(',').append(e.getValue()).append('^');
                }
                return reply.toString();
            }
            case "7":
                return search(p.getOrDefault("sSearchType", ""), p.getOrDefault("sSearchString", "").toUpperCase());
            case "1":
            case "2": {
                User user = users.get(p.getOrDefault("sClientID", ""));
                String item = p.getOrDefault("sScrip", "") + ":" + p.getOrDefault("sExch", "");
                if (user == null) {
                    return "F^Unknown client";
                }
                if (op.equals("1")) {
                    String refusal = addRefusal(user, item);
                    if (refusal != null) {
                        return "F^" + refusal;
                    }
                    user.watch.add(item);
                    return "S";
                }
                return user.watch.size() > 1 && user.watch.remove(item) ? "S" : "F^Scrip not in Market Watch";
            }
            case "6": {
                Quote q = find(p.getOrDefault("sScrip", ""), p.getOrDefault("sExch", ""));
                if (q == null || q.index) {
                    return "F^Scrip Info not available";
                }
                return "S^" + q.exchSymbol + "," + q.code + "," + q.group + "," + q.category + "," + q.company + "^";
            }
            case "3": {
                StringBuilder reply = new StringBuilder();
                for (Quote c : contractsOf(p.getOrDefault("sScrip", ""))) {
                    reply.append(time()).append(',').append(c.scrip).append(',').append(contractName(c)).append(',')
                            .append(c.expiry).append(',').append(hundredths(c.price)).append(',').append(money(percent(c))).append('|');
                }
                return reply.toString();
            }
            case "9":
                if (p.getOrDefault("ordList", "").length() > 0) {
                    String[] item = p.get("ordList").split("\\^");
                    return orderBookText(find(item[1], item[0]));
                }
                if ("FUT".equals(p.get("mktType"))) {
                    String[] item = p.getOrDefault("symbolList", "").split("\\^");
                    Quote c = find(item[item.length - 1], item[0]);
                    return c == null || c.instrument == null ? "" : futureRecord(c) + "#";
                }
                return capitalMarket(p.getOrDefault("symbolList", ""));
            default:
                return "F^Unknown operation";
        }
    }

    String search(String type, String text) {
        StringBuilder reply = new StringBuilder("S^");
        int found = 0;
        for (Quote q : quotes.values()) {
            String field = type.equals("ISM_IB_SYMBOL") ? q.scrip
                    : type.equals("ISM_EXCH_SECURITY_ID") ? q.code
                    : type.equals("ISM_EXCH_SYMBOL") ? q.exchSymbol
                    : type.equals("ISM_COMPANY_NAME") ? q.company
                    : type.equals("index") ? q.scrip : null;
            if (field != null && q.index == type.equals("index") && field.toUpperCase().contains(text)) {
                reply.append(q.exch).append(',').append(q.index ? q.scrip : q.exchSymbol).append(',').append(q.scrip).append('|');
                found++;
            }
        }
        return found == 0 ? "No data found" : found > 20 ? "Refine your search" : reply.toString();
    }

    static String contractName(Quote c) {
        return c.instrument + "-" + c.scrip + "-" + c.expiry;
    }

    /** One reply shape for every CAP reader: the first record, '#', then each record and '#'. */
    String capitalMarket(String symbolList) {
        List<String> records = new ArrayList<>();
        String exch = "NSE";
        for (String token : symbolList.split("\\^")) {
            if (token.equals("NSE") || token.equals("BSE")) {
                exch = token;
            } else if (token.length() > 0) {
                Quote q = find(token, exch);
                if (q != null) {
                    records.add(q.index ? indexRecord(q) : scripRecord(q));
                }
            }
        }
        if (records.isEmpty()) {
            return "";
        }
        StringBuilder reply = new StringBuilder(records.get(0)).append('#');
        for (String record : records) {
            reply.append(record).append('#');
        }
        return reply.toString();
    }

    static String fields(String... values) {
        StringBuilder record = new StringBuilder();
        for (String value : values) {
            record.append(value).append('^');
        }
        return record.toString();
    }

    String indexRecord(Quote q) {
        return fields("7207", q.scrip, hundredths(q.price), "0", time(), hundredths(q.open), hundredths(q.high),
                hundredths(q.low), hundredths(q.close), q.exch);
    }

    String scripRecord(Quote q) {
        return fields("7208", q.exchSymbol, q.code, q.group, q.category, "0", hundredths(q.price),
                Integer.toString(q.lastQuantity), Long.toString(q.volume), "0", hundredths(q.open), hundredths(q.high),
                hundredths(q.low), hundredths(q.close), "0", "0", "0", time(), "0", time(),
                hundredths(average(q)), q.scrip, q.exch);
    }

    String futureRecord(Quote c) {
        return fields("17208", contractName(c), "0", "0", "0", "0", hundredths(c.price), "0", "0", "0",
                hundredths(c.open), hundredths(c.high), hundredths(c.low), hundredths(c.close), "0", "0", "0", time(), "0", time());
    }

    /** Header (NSE: X^scrip^time^X, BSE: X^scrip^X^time^X), then ^B and ^S groups of ^count^price^qty. */
    String orderBookText(Quote q) {
        if (q == null || q.index) {
            return "";
        }
        StringBuilder reply = new StringBuilder("OB^" + q.scrip + (q.exch.equals("NSE") ? "" : "^X") + "^" + time() + "^X^B");
        for (int side = -1; side <= 1; side += 2) {
            String[] quantities = side < 0 ? q.buyQuantities : q.sellQuantities;
            if (side > 0) {
                reply.append("^S");
            }
            for (int level = 0; level < quantities.length; level++) {
                reply.append('^').append(level + 1).append('^').append(hundredths(depthPrice(q, side, level)))
                        .append('^').append(quantities[level]);
            }
        }
        return reply.toString();
    }
}
