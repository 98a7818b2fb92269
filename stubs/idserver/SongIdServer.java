/*
 * Stand-in for the song-ID server (ImagePaths.shazamIdUrl), which cannot be had here: a small HTTP
 * server on a local port. The handset JVM's http.proxyHost/http.proxyPort point at it, which brings
 * the code's fixed server URL and the album-art URLs to this machine.
 *
 * POST .../servlet/ShazamId checks the subscription first: every owner (ownerIdentifier) is unpaid
 * unless a test's own call to markPaid has marked it paid. Unpaid, the answer is the subscribe page
 * in a SUBSCRIPTION tag. Paid, the posted clip is compared with the catalogue's clips
 * (catalogue.txt beside this file): a match answers that track's tags, no match answers no album,
 * artist or title. A request with no preload parameter gets a preload-id header. GET of a
 * catalogue art URL answers its bytes; anything else 404.
 *
 * Start: java -cp target/classes idserver.SongIdServer [port]   (from the project's root)
 */
package idserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SongIdServer {

	/** The catalogue's folder, from the project's root. */
	public static final File CATALOGUE = new File("stubs/idserver");

	private static final String[] TAGS = { "ALBUM", "ARTIST", "TRACK_TITLE", "ALBUM_ART", "RINGER",
			"WALLPAPER", "RECOMMEND", "SMS_MESSAGE" };

	private final HttpServer server;
	/** The catalogue's tracks: each its fields (clip file, then the values of TAGS). */
	private final List<String[]> tracks = new ArrayList<String[]>();
	/** The bytes of each track's clip, in the same order. */
	private final List<byte[]> clips = new ArrayList<byte[]>();
	private final Set<String> paid = new HashSet<String>();
	private int preloadCount;
	private volatile String lastQuery;

	public SongIdServer(int port) throws IOException {
		for (String line : Files.readAllLines(new File(CATALOGUE, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				String[] fields = line.split("\\|", -1);
				tracks.add(fields);
				clips.add(Files.readAllBytes(new File(CATALOGUE, fields[0]).toPath()));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		SongIdServer server = new SongIdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Song-ID stand-in on port " + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Marks an owner as a paying subscriber; only a test's own call does this. */
	public synchronized void markPaid(String owner) {
		paid.add(owner);
	}

	/** The query of the last identification request. */
	public String getLastQuery() {
		return lastQuery;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = read(exchange.getRequestBody());
		if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/servlet/ShazamId")) {
			String query = exchange.getRequestURI().getQuery();
			lastQuery = query;
			if (parameter(query, "preload") == null) {
				exchange.getResponseHeaders().set("preload-id", nextPreloadId());
			}
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
			reply(exchange, 200, identify(parameter(query, "ownerIdentifier"), body, host)
					.getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (String[] fields : tracks) {
			if (fields[4].length() > 0 && path.equals("/art/" + fields[4])) {
				reply(exchange, 200, Files.readAllBytes(new File(CATALOGUE, fields[4]).toPath()));
				return;
			}
		}
		reply(exchange, 404, new byte[0]);
	}

	private synchronized String nextPreloadId() {
		return "preload" + (++preloadCount);
	}

	private String identify(String owner, byte[] clip, String host) {
		synchronized (this) {
			if (!paid.contains(owner)) {
				return "<SUBSCRIPTION>" + host + "/subscribe?ownerIdentifier=" + owner + "</SUBSCRIPTION>";
			}
		}
		for (int t = 0; t < tracks.size(); t++) {
			if (Arrays.equals(clip, clips.get(t))) {
				String[] fields = tracks.get(t);
				StringBuilder answer = new StringBuilder();
				for (int i = 0; i < TAGS.length; i++) {
					String value = fields[i + 1];
					if (i == 3 && value.length() > 0) {
						value = host + "/art/" + value;
					}
					if (value.length() == 0) {
						value = "null";
					}
					answer.append('<').append(TAGS[i]).append('>').append(value).append("</").append(TAGS[i]).append('>');
				}
				return answer.toString();
			}
		}
		return "";
	}

	private static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
