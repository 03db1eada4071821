/*
 * Seeds and removes rows on a Parse Server's REST API for tests. Every request goes through call,
 * which sends the application-id and master-key headers and writes an optional JSON body. It
 * returns the response text, or throws IllegalStateException when the HTTP status is 400 or more.
 * The list form of create and delete both go through batch, which packs up to 500 sub-requests
 * into each POST to the batch endpoint. delete first queries the matching objectIds, then deletes
 * them by path.
 */
package com.tellelin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Writes a test's own rows to the local Parse Server over REST with the master key. */
public final class Seed {
    /**
     * Paths are appended directly to this value, so an override must keep the trailing slash.
     */
    private static final String SERVER = System.getProperty("parse.server", "http://localhost:1337/parse/");

    /** Creates a row of that class from a JSON object and returns its objectId. */
    public static String create(String className, String json) {
        // The id is read from the response text by regex, not by a JSON parser, and the first
        // match wins. \w+ only matches ids made of letters, digits and underscores; with no match
        // the method returns null.
        Matcher id = Pattern.compile("\"objectId\":\"(\\w+)\"").matcher(call("POST", "classes/" + className, json));
        return id.find() ? id.group(1) : null;
    }

    /** Creates rows of that class from JSON objects, through the batch endpoint. */
    public static void create(String className, List<String> rows) {
        // Every row goes to the same class path, so nCopies makes one path per body for batch to
        // pair by index. For example, three rows give three POSTs to classes/ClassName.
        batch("POST", Collections.nCopies(rows.size(), "classes/" + className), rows);
    }

    /** Deletes the rows of that class whose field equals the value. */
    public static void delete(String className, String field, String value) {
        // The query fetches only the objectId key, for at most 10000 matches. The equality where
        // clause is URL-encoded as a single query parameter.
        String found = call("GET", "classes/" + className + "?limit=10000&keys=objectId&where="
                + java.net.URLEncoder.encode("{\"" + field + "\":\"" + value + "\"}", StandardCharsets.UTF_8), null);
        Matcher id = Pattern.compile("\"objectId\":\"(\\w+)\"").matcher(found);
        // Each found id becomes a per-object path. With no matches the list is empty, and batch
        // then sends no request at all.
        List<String> paths = new ArrayList<>();
        while (id.find()) {
            paths.add("classes/" + className + "/" + id.group(1));
        }
        // DELETE sub-requests carry no body, so null is passed and batch leaves out the body
        // field.
        batch("DELETE", paths, null);
    }

    /**
     * Splits the paths into chunks of 500 and posts each chunk to the batch endpoint. When bodies
     * is given, it must be aligned with paths by index. For example, 1200 paths give chunks 0-499,
     * 500-999 and 1000-1199, so three calls.
     */
    private static void batch(String method, List<String> paths, List<String> bodies) {
        for (int i = 0; i < paths.size(); i += 500) {
            StringJoiner calls = new StringJoiner(",", "{\"requests\":[", "]}");
            for (int j = i; j < Math.min(paths.size(), i + 500); j++) {
                // Sub-request paths carry the /parse/ mount prefix themselves, apart from SERVER.
                // A body is inserted raw, so each entry must already be a JSON object.
                calls.add("{\"method\":\"" + method + "\",\"path\":\"/parse/" + paths.get(j) + "\""
                        + (bodies == null ? "" : ",\"body\":" + bodies.get(j)) + "}");
            }
            // Chunks are sent one after another; an error status on one chunk throws, and the
            // later chunks are not sent.
            call("POST", "batch", calls.toString());
        }
    }

    /** Sends one REST call and returns the answer's body. */
    public static String call(String method, String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-Parse-Application-Id", "YOUR_APPLICATION_ID");
            connection.setRequestProperty("X-Parse-Master-Key", "MASTER_KEY");
            // Only a call with a body switches to output mode and sets the JSON content type; GET
            // and DELETE calls without one write nothing.
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For error statuses the answer is read from getErrorStream instead of getInputStream,
            // so the thrown message below can quote the server's reply.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                in.transferTo(body);
            }
            // This check comes after reading, so the exception text includes the body.
            if (connection.getResponseCode() >= 400) {
                throw new IllegalStateException(method + " " + path + ": " + body);
            }
            return body.toString(StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // I/O failures are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
