// A stand-in for the online service the app talks to (accounts, dictionary backups, update checks,
// hot words, file downloads). JDK only; it keeps its state in memory and answers only what the client
// reads. Start: java stubs/server/com/daltedex/stubs/StandInServer.java [port, 0 = a free one] [data dir]
package com.daltedex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StandInServer {
    static final String PDM = "http://schemas.daltedex.com/online/pdm/";

    final File dir;
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, List<Object[]>> backups = new HashMap<>(); // user -> {index, type, desc, time, bytes}
    final Map<String, Object[]> sessions = new HashMap<>();      // id -> {user, byte[][] parts | bytes, section size}
    int port;

    StandInServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("PORT " + s.getAddress().getPort());
    }

    public static HttpServer start(int port, File dir) throws IOException {
        StandInServer st = new StandInServer(dir);
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        st.port = s.getAddress().getPort();
        s.createContext("/DalteDexOnline2/command.aspx", ex -> {
            String cmd = ex.getRequestURI().getQuery().replaceFirst("^cmd=", "");
            String reply;
            synchronized (st) {
                reply = st.command(cmd, ex.getRequestHeaders().getFirst("token"), ex.getRequestBody().readAllBytes());
            }
            send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        });
        s.createContext("/_d/", ex -> {
            String name = ex.getRequestURI().getPath().substring(4);
            File f = new File(new File(dir, "files"), name);
            if (name.isEmpty() || name.contains("/") || !f.isFile())
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else
                send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        });
        s.start();
        return s;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    String command(String cmd, String token, byte[] body) throws IOException {
        if (cmd.equals("RegisterUser") || cmd.equals("Authenticate") || cmd.equals("CheckUpdates"))
            return plain(cmd, (Map<?, ?>) new Json(new String(body, StandardCharsets.UTF_8)).value());
        String user = tokens.get(token);
        if (user == null)
            return "{\"ResultCode\":1}";
        Map<?, ?> req;
        try {
            req = (Map<?, ?>) new Json(new String(des(Cipher.DECRYPT_MODE, body, passwords.get(user)), StandardCharsets.UTF_8)).value();
        } catch (Exception e) {
            return "{\"ResultCode\":2}";
        }
        return "{\"retval\":" + ints(des(Cipher.ENCRYPT_MODE, personal(cmd, user, req).getBytes(StandardCharsets.UTF_8),
                passwords.get(user))) + "}";
    }

    String plain(String cmd, Map<?, ?> req) throws IOException {
        if (cmd.equals("RegisterUser")) {
            String user = str(req.get("Username")), password = str(req.get("Password")), email = str(req.get("Email"));
            int code = user.isEmpty() ? 2 : password.isEmpty() ? 3 : email.isEmpty() ? 4 : passwords.containsKey(user) ? 1 : 0;
            if (code == 0)
                passwords.put(user, password);
            return "{\"retval\":{\"ResultCode\":" + code + "}}";
        }
        if (cmd.equals("Authenticate")) {
            String user = str(req.get("Username")), password = passwords.get(user);
            if (password == null || !md5hex(password).equalsIgnoreCase(str(req.get("PasswordHash"))))
                return "{\"retval\":{\"ResultCode\":1}}";
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            byte[] key = ("{\"Key\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8);
            return "{\"retval\":{\"ResultCode\":0,\"Username\":" + quote(user) + ",\"EncryptedToken\":"
                    + ints(des(Cipher.ENCRYPT_MODE, key, password)) + "}}";
        }
        if (str(req.get("TypeId")).endsWith("/ClientSoftwareInfo")) {
            Properties update = new Properties();
            try (FileInputStream in = new FileInputStream(new File(dir, "update.properties"))) {
                update.load(in);
            }
            int version = Integer.parseInt(update.getProperty("AppVersion"));
            if (version <= num(req.get("AppVersion")))
                return "{\"retval\":null}";
            return "{\"retval\":{\"TypeId\":\"http://schemas.daltedex.com/online/ClientSoftwareUpdateDescription\",\"AppId\":"
                    + quote(str(req.get("AppId"))) + ",\"AppVersion\":" + version + ",\"DownloadUrl\":"
                    + quote("http://127.0.0.1:" + port + "/_d/" + update.getProperty("File")) + "}}";
        }
        // hot words: lines "stamp<TAB>key<TAB>word<TAB>priority" newer than the client's stamp
        int last = num(req.get("LastTimeStamp")), to = last, n = 0;
        StringBuilder words = new StringBuilder();
        for (String line : Files.readAllLines(new File(dir, "hotwords.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] w = line.split("\t");
            if (line.startsWith("#") || w.length < 4 || Integer.parseInt(w[0]) <= last)
                continue;
            to = Math.max(to, Integer.parseInt(w[0]));
            words.append(",\"").append(n++).append("\":{\"K\":").append(quote(w[1])).append(",\"W\":").append(quote(w[2]))
                    .append(",\"P\":").append(w[3]).append('}');
        }
        return "{\"retval\":{\"TypeId\":\"daltedex:DictionaryUpdateDescription\",\"HasMoreUpdates\":false,\"UpdateToTimeStamp\":"
                + to + "}" + words + "}";
    }

    String personal(String cmd, String user, Map<?, ?> req) {
        List<Object[]> mine = backups.computeIfAbsent(user, k -> new ArrayList<>());
        String type = str(req.get("TypeId"));
        Object[] session = sessions.get(str(req.get("SessionId")));
        if (session != null && !session[0].equals(user))
            session = null;
        if (type.equals(PDM + "PersonDataBackupRequest")) {
            int count = num(req.get("DataSectionCount"));
            if (count < 0)
                return "{\"ResultCode\":2}";
            String id = UUID.randomUUID().toString();
            sessions.put(id, new Object[] {user, new byte[count][], str(req.get("DataType")), str(req.get("Description"))});
            return "{\"ResultCode\":0,\"SessionId\":" + quote(id) + "}";
        }
        if (type.equals(PDM + "PersonalDataTransferSection")) {
            int i = num(req.get("SectionIndex")), code = session == null ? 1 : i < 0 || i >= ((byte[][]) session[1]).length ? 2 : 0;
            if (code == 0) {
                byte[][] parts = (byte[][]) session[1];
                parts[i] = bytes((List<?>) req.get("Data"));
                int len = 0;
                for (byte[] p : parts)
                    len = p == null || len < 0 ? -1 : len + p.length;
                if (len >= 0) { // all sections are in: the backup is stored
                    byte[] all = new byte[len];
                    len = 0;
                    for (byte[] p : parts) {
                        System.arraycopy(p, 0, all, len, p.length);
                        len += p.length;
                    }
                    mine.add(new Object[] {mine.size() + 1, session[2], session[3], System.currentTimeMillis(), all});
                    sessions.values().remove(session);
                }
            }
            return "{\"ResultCode\":" + code + ",\"SessionId\":" + quote(str(req.get("SessionId"))) + "}";
        }
        if (type.equals(PDM + "PersonalDataEnumRequest")) {
            StringBuilder list = new StringBuilder();
            for (Object[] b : mine)
                if (b[1].equals(req.get("DataType")))
                    list.append(list.length() > 0 ? "," : "").append("{\"D\":").append(quote((String) b[1])).append(",\"Index\":")
                            .append(b[0]).append(",\"S\":").append(quote((String) b[2])).append(",\"T\":").append(b[3]).append('}');
            return "{\"ResultCode\":0,\"BackupInfos\":[" + list + "]}";
        }
        if (type.equals(PDM + "PersonalDataRestoreRequest")) {
            int index = num(req.get("PersonalDataIndex")), size = num(req.get("ExpectedSectionSize"));
            if (index < 1 || index > mine.size())
                return "{\"ResultCode\":1}";
            if (size <= 0)
                return "{\"ResultCode\":3}";
            byte[] data = (byte[]) mine.get(index - 1)[4];
            String id = UUID.randomUUID().toString();
            sessions.put(id, new Object[] {user, data, size});
            return "{\"ResultCode\":0,\"SessionId\":" + quote(id) + ",\"SectionCount\":" + (data.length + size - 1) / size + "}";
        }
        // PersonalDataDownloadRequest: one section of a restore
        int i = num(req.get("SectionIndex"));
        byte[] part = new byte[0];
        int code = session == null ? 1 : 0;
        if (code == 0) {
            byte[] data = (byte[]) session[1];
            int size = (Integer) session[2];
            if (i < 0 || (i > 0 && i * size >= data.length))
                code = 3;
            else
                part = java.util.Arrays.copyOfRange(data, Math.min(i * size, data.length), Math.min((i + 1) * size, data.length));
        }
        return "{\"ResultCode\":" + code + ",\"SectionIndex\":" + i + ",\"Data\":" + ints(part) + "}";
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    static byte[] bytes(List<?> list) {
        byte[] b = new byte[list == null ? 0 : list.size()];
        for (int i = 0; i < b.length; i++)
            b[i] = ((Number) list.get(i)).byteValue();
        return b;
    }

    static String ints(byte[] b) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < b.length; i++)
            sb.append(i > 0 ? "," : "").append(b[i]);
        return sb.append(']').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray())
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.append('"').toString();
    }

    // the client's crypto: DES/ECB/PKCS5 with the first 8 bytes of MD5(key); hashes are MD5 in hex
    static byte[] des(int mode, byte[] data, String key) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
                    new DESKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)))));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String md5hex(String s) throws IOException {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        return sb.toString();
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers Long or Double. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        char next() {
            while (Character.isWhitespace(s.charAt(i)))
                i++;
            return s.charAt(i);
        }

        Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                while (next() != (c == '{' ? '}' : ']')) {
                    if (c == '{') {
                        String k = (String) value();
                        next();
                        i++; // ':'
                        map.put(k, value());
                    } else {
                        list.add(value());
                    }
                    if (next() == ',')
                        i++;
                }
                i++;
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; ) {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else {
                            c = "bfnrt".indexOf(c) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(c)) : c;
                        }
                    }
                    sb.append(c);
                }
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
                i++;
            String t = s.substring(start, i);
            if (t.equals("null") || t.equals("true") || t.equals("false"))
                return t.equals("null") ? null : Boolean.valueOf(t);
            return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
        }
    }
}
