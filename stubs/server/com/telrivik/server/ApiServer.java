/*
 * Stand-in for the conference API server (no registry serves it): answers the app's form-encoded POSTs
 * (R.string.c_api_url + action, see utils/api/API.java) from conference.json beside it, with the shapes the
 * app's code reads, and serves the files the data names under /files/. State changes live in memory.
 * Tests: ApiServer.start(port) ... stop(). Alone: main([port]), see README.md.
 */
package com.telrivik.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ApiServer {

    public static final int DEFAULT_PORT = 18080;
    /** dms<List>/getAll answers the conference's list as it stands in the data. */
    private static final String[] LISTS = {"speakers", "sponsors", "exhibitors", "products", "offers", "links", "facilities", "documents"};
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] PROFILE_KEYS = {"firstname", "lastname", "headline", "description", "company_name", "company_position"};

    private final HttpServer server;
    private final String base;
    private final JsonArray conferences;
    private final Set<String> files = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** token -> {id_conference, id_user (0: no user)} */
    private final Map<String, long[]> tokens = new HashMap<>();
    /** news read and polls voted, as "kind:who:id" */
    private final Set<String> marks = new HashSet<>();
    /** For tests: action -> the body it answers instead of its data (setAnswer). */
    private final Map<String, String> answers = new HashMap<>();
    /** For tests: the actions whose answer is cut off partway (setLost). */
    private final Set<String> lost = new HashSet<>();

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Conference API server on http://localhost:" + port + "/");
    }

    private ApiServer(int port) throws IOException {
        base = "http://localhost:" + port + "/";
        String text = read(ApiServer.class.getResourceAsStream("/conference.json")).replace("{base}", base);
        Matcher m = Pattern.compile(Pattern.quote(base + "files/") + "([^\"]+)").matcher(text);
        while (m.find()) files.add(m.group(1));
        conferences = new JsonParser().parse(text).getAsJsonObject().getAsJsonArray("conferences");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return base;
    }

    /** For tests: sets the status (NOT_STARTED, STARTED, CLOSED) of a conference's contest. */
    public void setContestStatus(long idConference, String status) {
        find(conferences, "id_conference", String.valueOf(idConference)).getAsJsonObject("contest").addProperty("status", status);
    }

    /** For tests: the action's answer is cut off partway, as a lost connection does; false answers it again. */
    public void setLost(String action, boolean lose) {
        if (lose) lost.add(action); else lost.remove(action);
    }

    /** For tests: the action answers this body instead of its data; null gives its data again. */
    public void setAnswer(String action, String body) {
        if (body == null) answers.remove(action); else answers.put(action, body);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        if (path.startsWith("files/")) {
            String name = path.substring(6);
            body = uploads.containsKey(name) ? uploads.get(name) : files.contains(name) ? file(name) : null;
            type = uploads.containsKey(name) ? "image/jpeg" : name.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8";
            if (body == null) {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } else if (lost.contains(path)) {
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write('{');
            ex.close();
            return;
        } else {
            Object answer;
            try {
                answer = answers.containsKey(path) ? answers.get(path) : answer(path, params(ex));
            } catch (RuntimeException e) {
                status = 400;
                answer = "Not found";
            }
            System.out.println("api " + path + " -> " + status);
            body = (answer instanceof JsonElement ? GSON.toJson((JsonElement) answer) : answer.toString()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object answer(String action, Map<String, String> p) {
        JsonObject c = find(conferences, "id_conference", p.get("id_conference"));
        JsonObject user = null;
        switch (action) {
            case "SimpleAPI/getToken":
                if (c == null || (!p.getOrDefault("email", "").isEmpty() || !c.get("is_open").getAsBoolean())
                        && (user = login(c, p)) == null) return "false";
                String issued = UUID.randomUUID().toString();
                tokens.put(issued, new long[]{c.get("id_conference").getAsLong(), user == null ? 0 : user.get("id_user").getAsLong()});
                return object("token", issued);
            case "SimpleAPI/checkAuth":
                user = c == null ? null : login(c, p);
                return user == null ? "false" : object("id_user", user.get("id_user").getAsString());
            case "dmsConferences/getByEntryCode":
                for (JsonElement e : conferences)
                    if (e.getAsJsonObject().get("entry_code").getAsString().equalsIgnoreCase(p.getOrDefault("entry_code", "").trim()))
                        return about(e.getAsJsonObject());
                return "Not found";
            case "dmsUsers/getActivationCode":
                user = c == null ? null : find(c.getAsJsonArray("users"), "email", p.get("email"));
                if (user == null) return "not found";
                System.out.println("mail to " + user.get("email").getAsString() + ": your activation code is " + user.get("activation_code").getAsString());
                return "true";
        }

        String token = p.get("token");
        long[] t = tokens.get(token);
        if (t == null) return "Authorization required";
        c = find(conferences, "id_conference", String.valueOf(t[0]));
        JsonArray users = c.getAsJsonArray("users");
        JsonObject me = find(users, "id_user", String.valueOf(t[1]));
        String who = me == null ? token : String.valueOf(t[1]);
        switch (action) {
            case "dmsConferences/getOneById":
                return about(c);
            case "dmsEvents/getAll":
                JsonArray events = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("events")) {
                    JsonObject event = copy(e.getAsJsonObject());
                    event.addProperty("readable_start_date", event.get("start_datetime").getAsString().substring(0, 10));
                    event.addProperty("is_poll_active", String.valueOf(find(c.getAsJsonArray("polls"), "id_event", event.get("id_event").getAsString()) != null));
                    events.add(event);
                }
                return events;
            case "dmsGalleries/getAll":
                JsonArray galleries = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("galleries")) {
                    JsonObject album = copy(e.getAsJsonObject(), "images");
                    album.addProperty("images_count", e.getAsJsonObject().getAsJsonArray("images").size());
                    galleries.add(album);
                }
                return galleries;
            case "dmsGalleries/getOneById":
                JsonObject gallery = find(c.getAsJsonArray("galleries"), "id_gallery", p.get("id_gallery"));
                if (gallery == null) return "Not found";
                JsonObject photos = new JsonObject();
                photos.add("thumbnails", gallery.get("images"));
                photos.add("images", gallery.get("images"));
                return photos;
            case "dmsNews/getAll":
                JsonArray news = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("news")) {
                    JsonObject item = copy(e.getAsJsonObject());
                    item.addProperty("is_read", String.valueOf(marks.contains("news:" + who + ":" + item.get("id_news").getAsString())));
                    news.add(item);
                }
                return object("news", news);
            case "dmsNews/markAsRead":
                if (find(c.getAsJsonArray("news"), "id_news", p.get("id_news")) == null) return "Not found";
                marks.add("news:" + who + ":" + p.get("id_news"));
                return "true";
            case "dmsUsers/getAll":
                JsonArray all = new JsonArray();
                for (JsonElement e : users) all.add(copy(e.getAsJsonObject(), "activation_code"));
                return all;
            case "dmsUsers/getOneById":
                user = find(users, "id_user", p.get("id_user"));
                return user == null ? "Not found" : copy(user, "activation_code");
            case "dmsUsers/updateAndLogin":
                return updateAndLogin(c, me, token, p);
            case "dmsPolls/getForEvent":
                JsonObject poll = find(c.getAsJsonArray("polls"), "id_event", p.get("id_event"));
                return poll == null ? "Not found" : poll;
            case "dmsPolls/vote":
                poll = find(c.getAsJsonArray("polls"), "id_poll", p.get("id_poll"));
                JsonObject choice = poll == null ? null : find(poll.getAsJsonArray("answers"), "id_answer", p.get("id_answer"));
                if (choice == null) return "Not found";
                if (!marks.add("poll:" + who + ":" + p.get("id_poll"))) return "false";
                choice.addProperty("votes", choice.get("votes").getAsInt() + 1);
                return "true";
            case "dmsFeedback/send":
                if (p.getOrDefault("message", "").trim().isEmpty()) return "Not found";
                System.out.println("feedback from " + who + ": " + p.get("message"));
                return "true";
            case "dmsContests/getForConference":
            case "dmsContests/hasUserAnswered":
            case "dmsContests/isClosed":
                JsonObject contest = c.getAsJsonObject("contest");
                JsonObject info = action.endsWith("getForConference") ? copy(contest, "sent_answers") : new JsonObject();
                if (!action.endsWith("isClosed")) info.addProperty("has_user_answered", me != null && contest.has("sent_answers")
                        && find(contest.getAsJsonArray("sent_answers"), "id_user", who) != null);
                boolean closed = contest.get("status").getAsString().equals("CLOSED");
                if (action.endsWith("isClosed")) info.addProperty("is_closed", closed);
                if (action.endsWith("getForConference")) info.addProperty("is_closed", closed ? 1 : 0); // the app reads "1" as closed
                return info;
        }

        String list = action.endsWith("/getAll") ? action.substring(3, action.indexOf('/')).toLowerCase() : "";
        if (Arrays.asList(LISTS).contains(list)) return c.get(list);
        if (me == null) return "Not found"; // the rest needs a signed-in attendee
        switch (action) {
            case "dmsUsers/uploadAvatar":
                String name = "avatar-" + who + "-" + uploads.size() + ".jpg";
                uploads.put(name, Base64.getMimeDecoder().decode(p.get("file_content")));
                me.addProperty("image_url", base + "files/" + name);
                return object("image_url", base + "files/" + name);
            case "dmsContests/sendAnswer":
                JsonObject contest = c.getAsJsonObject("contest");
                if (!contest.has("sent_answers")) contest.add("sent_answers", new JsonArray());
                JsonObject sent = object("id_user", who);
                for (String key : new String[]{"id_contests_question", "id_contests_questions_answer", "file_content"})
                    if (p.containsKey(key)) sent.addProperty(key, p.get(key));
                contest.getAsJsonArray("sent_answers").add(sent);
                return "true";
            case "dmsMessages/getThreads":
                return threads(c, who);
            case "dmsMessages/getMessages":
                JsonArray between = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("messages"))
                    if (partner(e.getAsJsonObject(), who).equals(p.get("id_partner"))) between.add(copy(e.getAsJsonObject(), "id_message", "id_conversation"));
                JsonArray last = new JsonArray();
                int limit = Integer.parseInt(p.getOrDefault("limit", "100"));
                for (int i = Math.max(0, between.size() - limit); i < between.size(); i++) last.add(between.get(i));
                return last;
            case "dmsMessages/markAsRead":
                for (JsonElement e : c.getAsJsonArray("messages"))
                    if (e.getAsJsonObject().get("id_receiver").getAsString().equals(who)
                            && e.getAsJsonObject().get("id_sender").getAsString().equals(p.get("id_partner")))
                        e.getAsJsonObject().addProperty("is_read", 1);
                return "true";
            case "dmsMessages/send":
                if (find(users, "id_user", p.get("id_receiver")) == null) return "Not found";
                long conversation = 0, lastConversation = 0, id = 0;
                for (JsonElement conference : conferences)
                    for (JsonElement e : conference.getAsJsonObject().getAsJsonArray("messages")) {
                        JsonObject old = e.getAsJsonObject();
                        lastConversation = Math.max(lastConversation, old.get("id_conversation").getAsLong());
                        id = Math.max(id, old.get("id_message").getAsLong());
                        if (conference == c && partner(old, who).equals(p.get("id_receiver"))) conversation = old.get("id_conversation").getAsLong();
                    }
                JsonObject message = object("id_message", id + 1);
                message.addProperty("id_conversation", conversation > 0 ? conversation : lastConversation + 1);
                message.addProperty("id_sender", t[1]);
                message.addProperty("id_receiver", Long.parseLong(p.get("id_receiver")));
                message.addProperty("message", p.getOrDefault("message", ""));
                message.addProperty("sent_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                message.addProperty("is_read", 0);
                message.addProperty("is_from_organizer", "false");
                c.getAsJsonArray("messages").add(message);
                return "true";
            case "dmsMessages/deleteConversation":
                boolean deleted = false;
                for (Iterator<JsonElement> it = c.getAsJsonArray("messages").iterator(); it.hasNext(); ) {
                    JsonObject msg = it.next().getAsJsonObject();
                    if (msg.get("id_conversation").getAsString().equals(p.get("id_conversation")) && !partner(msg, who).isEmpty()) {
                        it.remove();
                        deleted = true;
                    }
                }
                return String.valueOf(deleted);
        }
        return "Not found";
    }

    /** Registers a new attendee (open conference) or signs one in by e-mail and activation code, updates the profile
     *  fields sent, and binds the caller's token to that attendee. */
    private Object updateAndLogin(JsonObject c, JsonObject me, String token, Map<String, String> p) {
        if (me == null) {
            String email = p.getOrDefault("email", "").trim();
            me = find(c.getAsJsonArray("users"), "email", email);
            if (me == null && c.get("is_open").getAsBoolean() && !email.isEmpty()) {
                long id = 0;
                for (JsonElement conference : conferences)
                    for (JsonElement e : conference.getAsJsonObject().getAsJsonArray("users")) id = Math.max(id, e.getAsJsonObject().get("id_user").getAsLong());
                me = object("id_user", id + 1);
                for (String key : PROFILE_KEYS) me.addProperty(key, "");
                me.addProperty("email", email);
                me.addProperty("activation_code", p.getOrDefault("activation_code", ""));
                me.addProperty("image_url", "false");
                me.addProperty("added_from", "app");
                c.getAsJsonArray("users").add(me);
            } else if (me == null || !me.get("activation_code").getAsString().equals(p.get("activation_code"))) {
                JsonObject refused = object("id_user", "");
                refused.addProperty("text", me == null ? "Unknown e-mail" : "Wrong activation code");
                return refused;
            }
        }
        for (String key : PROFILE_KEYS) if (p.containsKey(key)) me.addProperty(key, p.get(key));
        tokens.put(token, new long[]{c.get("id_conference").getAsLong(), me.get("id_user").getAsLong()});
        return object("id_user", me.get("id_user").getAsString());
    }

    /** One row a conversation of the user: its last message, the partner's name and photo, the unread count. */
    private JsonArray threads(JsonObject c, String who) {
        Map<String, JsonObject> threads = new LinkedHashMap<>();
        for (JsonElement e : c.getAsJsonArray("messages")) {
            JsonObject message = e.getAsJsonObject();
            String partner = partner(message, who);
            if (partner.isEmpty()) continue;
            JsonObject old = threads.get(partner);
            JsonObject row = copy(message, "id_message", "is_read", "is_from_organizer");
            JsonObject person = find(c.getAsJsonArray("users"), "id_user", partner);
            row.addProperty("id_partner", Long.parseLong(partner));
            for (String key : new String[]{"firstname", "lastname", "image_url"})
                row.addProperty(key, person == null || !person.has(key) || person.get(key).isJsonNull() ? "" : person.get(key).getAsString());
            int unread = old == null ? 0 : old.get("unread_messages").getAsInt();
            row.addProperty("unread_messages", unread + (message.get("id_receiver").getAsString().equals(who) && message.get("is_read").getAsInt() == 0 ? 1 : 0));
            threads.remove(partner);
            threads.put(partner, row);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject row : threads.values()) rows.add(row);
        return rows;
    }

    /** The other party of a message the user sent or received, or "" when the user is neither. */
    private static String partner(JsonObject message, String who) {
        String sender = message.get("id_sender").getAsString(), receiver = message.get("id_receiver").getAsString();
        return sender.equals(who) ? receiver : receiver.equals(who) ? sender : "";
    }

    private static JsonObject login(JsonObject c, Map<String, String> p) {
        JsonObject user = find(c.getAsJsonArray("users"), "email", p.getOrDefault("email", "").trim());
        return user != null && user.get("activation_code").getAsString().equals(p.getOrDefault("activation_code", "").trim()) ? user : null;
    }

    /** The conference's own fields (its lists and contest left out). */
    private static JsonObject about(JsonObject c) {
        JsonObject about = new JsonObject();
        // A value the conference lacks is "": the loader stores each with getString, and About hides only "".
        for (Map.Entry<String, JsonElement> e : c.entrySet())
            if (e.getValue().isJsonNull()) about.addProperty(e.getKey(), "");
            else if (!e.getValue().isJsonArray() && !e.getValue().isJsonObject()) about.add(e.getKey(), e.getValue());
        return about;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (value != null && v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject copy(JsonObject o, String... leaveOut) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!Arrays.asList(leaveOut).contains(e.getKey())) copy.add(e.getKey(), e.getValue());
        return copy;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, GSON.toJsonTree(value));
        return o;
    }

    /** A small image (a solid square, its colour from the name) or a short text file. */
    private static byte[] file(String name) throws IOException {
        if (!name.endsWith(".png")) return (name + ": a document of the conference.\n").getBytes(StandardCharsets.UTF_8);
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[120 * 120];
        Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
        image.setRGB(0, 0, 120, 120, pixels, 0, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + read(ex.getRequestBody())).split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static String read(InputStream in) {
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
