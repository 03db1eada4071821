/*
 * Each accepted connection gets its own daemon thread that reads one request, logs its path and
 * answers with a playlist or an endless audio body. title is read afresh for every metadata block,
 * so a test can change it mid-stream. open prepares the preferences that MainActivity starts from,
 * then builds the activity.
 */
package com.tellelin;


import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A tiny ICY stream on a free loopback port: zero bytes every 100 ms, and for a client asking
 * Icy-MetaData a StreamTitle block holding the current title after every 1000 bytes; NAME.m3u is a
 * playlist of NAME.
 */
public class IcyStream implements AutoCloseable {
    /**
     * volatile so server threads see a title set from the test thread.
     */
    public volatile String title = "";
    /**
     * Copy-on-write so the test can read it while server threads append.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public IcyStream() throws Exception {
        // Port 0 takes any free port, and the socket listens on loopback only.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    clients.add(client);
                    Thread serve = new Thread(() -> serve(client));
                    // Daemon threads do not keep the JVM running after the tests end.
                    serve.setDaemon(true);
                    serve.start();
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getLocalPort() + "/" + name;
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            boolean icy = false;
            // Headers end at the blank line. icy turns on only for an exact Icy-MetaData: 1
            // header, case ignored.
            for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
                icy |= header.equalsIgnoreCase("Icy-MetaData: 1");
            }
            requests.add(line.split(" ")[1]);
            OutputStream out = s.getOutputStream();
            if (line.contains(".m3u ")) {
                // A request for /x.m3u gets a playlist whose single entry is this server's URL for
                // /x.
                out.write(("HTTP/1.0 200 OK\r\n\r\n#EXTM3U\n" + url(line.split(" ")[1].substring(1).replace(".m3u", "")) + "\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            // icy-metaint tells the client that a metadata block follows every 1000 audio bytes.
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n" + (icy ? "icy-metaint: 1000\r\n" : "") + "\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            while (true) {
                out.write(new byte[1000]);
                if (icy) {
                    byte[] meta = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    // Metadata is padded to whole 16-byte units with the unit count in the first
                    // byte. For example, 30 bytes need 2 units, giving a 33-byte block that starts
                    // with 2.
                    byte[] block = new byte[1 + (meta.length + 15) / 16 * 16];
                    block[0] = (byte) ((meta.length + 15) / 16);
                    System.arraycopy(meta, 0, block, 1, meta.length);
                    out.write(block);
                }
                out.flush();
                Thread.sleep(100);
            }
        } catch (Exception closed) {
            // the client went away
        }
    }

    @Override
    public void close() throws Exception {
        // Closing the server makes accept throw and ends the accept thread. Closing each client
        // makes its next write fail and ends its serve loop.
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    /** Stores the station (none when name is null) and country, then opens MainActivity. */
    public static ActivityController<MainActivity> open(Host host, String name, String url) {
        SharedPreferences.Editor prefs = host.app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("countryCode", "US");
        if (name != null) {
            prefs.putString("name", name).putString("urldirection", url).putString("city", "Boston").putString("genre", "Jazz");
        }
        // commit writes synchronously, so the activity built next reads these values.
        prefs.commit();
        // setup takes the activity through create, start and resume before returning.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.settle(300);
        return controller;
    }
}
