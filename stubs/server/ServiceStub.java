/*
 * Stand-in for the asset-tracking web service that the app calls at Constants.SERIVCE_URL. The
 * real service can't be had here; this small server answers the app's requests from a plain
 * data file (format in the README), keeps the tracks and files the app uploads, and prints one
 * line per request. JDK only: java stubs/server/ServiceStub.java PORT DATAFILE
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceStub {

    /** Records of the data file, each with its kind under "kind", plus uploaded tracks and files. */
    private final List<Map<String, String>> records = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        ServiceStub stub = new ServiceStub(Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8));
        stub.start(Integer.parseInt(args[0]));
        System.out.println("service stub on http://127.0.0.1:" + stub.port() + "/?/service.event");
    }

    /** Lines of the form kind|FIELD=value|FIELD=value; blank lines and lines starting with # are skipped. */
    public ServiceStub(List<String> lines) {
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split("\\|");
            Map<String, String> record = new LinkedHashMap<>();
            record.put("kind", parts[0].trim());
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                record.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            records.add(record);
        }
    }

    public synchronized ServiceStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> records(String kind) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : records) {
            if (kind.equals(record.get("kind"))) {
                found.add(record);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] posted = exchange.getRequestBody().readAllBytes();
        String reply;
        try {
            reply = answer(parameters(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery()), posted);
        } catch (Exception e) {
            reply = failure("Bad request: " + e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The app puts its parameters after the first '?', which may also stand in the path. A request
     * that names a parameter twice is malformed.
     */
    private static Map<String, String> parameters(String uri) {
        Map<String, String> params = new HashMap<>();
        for (String part : uri.split("[?&]")) {
            int eq = part.indexOf('=');
            if (eq > 0 && params.put(part.substring(0, eq), decode(part.substring(eq + 1))) != null) {
                throw new IllegalArgumentException("parameter " + part.substring(0, eq) + " given twice");
            }
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    synchronized String answer(Map<String, String> params, byte[] posted) throws Exception {
        Element header = parse(params.getOrDefault("header", "<SERVICEHEADER/>"));
        String service = text(header, "SN");
        String userName = text(header, "UN");
        Map<String, String> user = null;
        for (Map<String, String> candidate : records("user")) {
            if (candidate.get("UN").equalsIgnoreCase(userName) && candidate.get("PWD").equals(text(header, "PWD"))) {
                user = candidate;
            }
        }
        if (user == null) {
            log(service, userName, "refused: wrong user name or password");
            return failure("Invalid user name or password");
        }
        String franchise = text(header, "FranId").isEmpty() ? user.get("FRANID") : text(header, "FranId");
        String body = params.getOrDefault("body", "");
        StringBuilder sb = new StringBuilder();
        int count = 0;
        switch (service) {
            case "VALIDSCOPEUSER":
                sb.append("<USER>");
                for (Map.Entry<String, String> field : user.entrySet()) {
                    if (!field.getKey().equals("kind") && !field.getKey().equals("UN") && !field.getKey().equals("PWD")) {
                        element(sb, field.getKey(), field.getValue(), true);
                    }
                }
                sb.append("</USER>");
                log(service, userName, "user " + user.get("USER_ID"));
                return success(sb);
            case "AT_GETEQUIPMENTS":
                sb.append("[{\"EquipmentMaster\":[");
                for (Map<String, String> equipment : records("equipment")) {
                    if (equipment.get("FRANID").equals(body.trim())) {
                        sb.append(count++ > 0 ? "," : "").append(json(equipment));
                    }
                }
                sb.append("]}]");
                log(service, userName, count + " equipment of franchise " + body.trim());
                return success(new StringBuilder("<DATA>").append(sb).append("</DATA>"));
            case "AT_SEARCHEQUIPMENTS":
                for (Map<String, String> truck : records("truck")) {
                    if (truck.get("FRANID").equals(franchise)) {
                        count++;
                        sb.append("<AT_SEARCHEQUIP>");
                        element(sb, "NAME", truck.get("NAME"), true);
                        element(sb, "SERIAL", truck.get("SERIAL"), true);
                        element(sb, "STATUS", truck.getOrDefault("STATUS", "ACTIVE"), true);
                        sb.append("</AT_SEARCHEQUIP>");
                    }
                }
                log(service, userName, count + " trucks of franchise " + franchise);
                return success(sb);
            case "SEARCHCLAIMS":
                Element search = parse(body);
                for (Map<String, String> loss : records("loss")) {
                    if (contains(loss.get("Claim_Nb"), text(search, "CLAIM"))
                            && contains(loss.get("Loss_Nm"), text(search, "LOSSNAME"))
                            && contains(loss.get("Contact_Nm"), decode(text(search, "OWNERNAME")))
                            && (text(search, "FranId").isEmpty() || text(search, "FranId").equals(loss.get("FranId")))) {
                        count++;
                        sb.append("<Table1>");
                        for (String field : new String[] {"Loss_Id_Nb", "Cause", "Contact_Nm", "Id", "Loss_Nm", "LossDate", "FranId"}) {
                            element(sb, field, loss.get(field), false);
                        }
                        sb.append("</Table1>");
                    }
                }
                log(service, userName, count + " losses found");
                return success(sb);
            case "AT_GETCONTENTDETAIL":
                String container = text(header, "LossName");
                Map<String, Map<String, String>> latest = new LinkedHashMap<>();
                for (Map<String, String> track : records("track")) {
                    latest.put(track.get("BARCODE"), track);
                }
                for (Map<String, String> track : latest.values()) {
                    if ((container.equals(track.get("REF_BARCODE")) || container.equals(track.get("PARENT_GUID_TX"))
                            || container.equals(track.get("REF_GUID_TX"))) && !"false".equalsIgnoreCase(track.get("ACTIVE"))) {
                        count++;
                        sb.append("<CONTENTDETAIL>");
                        for (String field : new String[] {"PRI_ACCT_CD", "FRANID", "PARENT_GUID_TX", "NAME", "BARCODE", "ACTIVE", "STATUS_CODE", "REF_TYPE", "REF_BARCODE"}) {
                            element(sb, field, track.get(field), true);
                        }
                        sb.append("</CONTENTDETAIL>");
                    }
                }
                log(service, userName, count + " items under " + container);
                return success(sb);
            case "GETUSERLIST":
                for (Map<String, String> member : records("user")) {
                    if (member.get("FRANID").equals(franchise)) {
                        count++;
                        sb.append("<USERS>");
                        element(sb, "USER_ID", member.get("USER_ID"), true);
                        element(sb, "USER_GUID_TX", member.get("USER_GUID_TX"), true);
                        element(sb, "FRANID", member.get("FRANID"), true);
                        element(sb, "PRI_ACCT_CD", member.get("PRI_ACCT_CD"), true);
                        element(sb, "USER_NAME", member.get("UN"), true);
                        for (String field : new String[] {"FIRST_NAME", "LAST_NAME", "PHONE_N", "EMAIL_ID"}) {
                            element(sb, field, member.get(field), true);
                        }
                        sb.append("</USERS>");
                    }
                }
                log(service, userName, count + " users of franchise " + franchise);
                return success(sb);
            case "AT_UPLOADTRACKS":
                String tracks = posted.length > 0 ? new String(posted, StandardCharsets.UTF_8) : body;
                NodeList details = parse("<ROOT>" + tracks + "</ROOT>").getElementsByTagName("AT_CONTENT_HOLDER_DETAILS");
                for (int i = 0; i < details.getLength(); i++) {
                    Map<String, String> track = new LinkedHashMap<>();
                    track.put("kind", "track");
                    for (Node field = details.item(i).getFirstChild(); field != null; field = field.getNextSibling()) {
                        if (field.getNodeType() == Node.ELEMENT_NODE) {
                            track.put(field.getNodeName(), field.getTextContent());
                        }
                    }
                    records.add(track);
                    log(service, userName, "stored " + track.get("BARCODE") + " " + track.get("STATUS_CODE") + " at " + track.get("REF_BARCODE"));
                }
                return success(sb);
            case "UPLOADDBFILE":
                Map<String, String> file = new LinkedHashMap<>();
                file.put("kind", "file");
                file.put("BYTES", String.valueOf(posted.length));
                records.add(file);
                log(service, userName, "kept a file of " + posted.length + " bytes");
                return success(sb);
            default:
                log(service, userName, "unknown service");
                return failure("Unknown service " + service);
        }
    }

    private static boolean contains(String value, String wanted) {
        return wanted.trim().isEmpty() || (value != null && value.toLowerCase().contains(wanted.trim().toLowerCase()));
    }

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static void element(StringBuilder sb, String name, String value, boolean escape) {
        String text = value == null ? "" : value;
        if (escape) {
            text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
        sb.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }

    private static String json(Map<String, String> record) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> field : record.entrySet()) {
            if (!field.getKey().equals("kind")) {
                sb.append(sb.length() > 1 ? "," : "").append('"').append(field.getKey()).append("\":\"")
                        .append(field.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return sb.append('}').toString();
    }

    private static String success(StringBuilder content) {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        return "<RESPONSE><STATUS>TRUE</STATUS><SvrTs>" + now + "</SvrTs>" + content + "</RESPONSE>";
    }

    private static String failure(String message) {
        StringBuilder sb = new StringBuilder("<RESPONSE><STATUS>FALSE</STATUS>");
        element(sb, "Message", message, true);
        return sb.append("</RESPONSE>").toString();
    }

    private static void log(String service, String user, String what) {
        System.out.println("[service] " + service + " " + user + ": " + what);
    }
}
