/*
 * The replacement of the platform's API server, for the tests (started in process) and the
 * README's start (`mvn -B test-compile exec:java`, port 8080). It keeps the platform's state in memory
 * (State, seeded from stubs/server/seed.json) and answers the paths of Const, GET and POST alike.
 */
package com.dc.grt.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public class ApiServer
{
	/** Answers one path: a JSONObject or JSONArray (sent as JSON), a String (HTML) or a byte[] (PNG). */
	public interface Handler
	{
		Object handle(Req r) throws Exception;
	}

	public final State state;
	/** Test-facing: paths (as Req.path has them) that answer 503, as a dead server would. */
	public final Set<String> failing = ConcurrentHashMap.newKeySet();
	/** Test-facing: the path and query string of every request so far (form bodies are not kept). */
	public final Set<String> urls = ConcurrentHashMap.newKeySet();
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	private ApiServer(int port) throws IOException
	{
		state = new State();
		// The areas: each registers its paths. Add one line per area here.
		HomeApi.register(this);
		ProApi.register(this);
		UserApi.register(this);
		HelpApi.register(this);
		MoneyApi.register(this);
		AccountApi.register(this);
		PayApi.register(this);
		FriendApi.register(this);
		MoreApi.register(this);
		ListApi.register(this);
		SafeApi.register(this);
		// Images: any path under assets/up/ (ads, projects, news...) and the QR code.
		Handler png = new Handler()
		{
			@Override
			public Object handle(Req r)
			{
				return PNG;
			}
		};
		route("assets/up/*", png);
		route("M/home/qrcode", png);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange ex) throws IOException
			{
				serve(ex);
			}
		});
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static ApiServer start(int port)
	{
		try
		{
			return new ApiServer(port);
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public int port()
	{
		return http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	public static void main(String[] a)
	{
		ApiServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
		System.out.println("API server on http://127.0.0.1:" + s.port() + "/");
	}

	/**
	 * Registers a handler for a path such as "Api/index/ad". Matching ignores case, repeated
	 * slashes and a trailing slash; a path ending in "/*" also takes every path under it.
	 */
	public void route(String path, Handler h)
	{
		routes.put(norm(path), h);
	}

	static String norm(String path)
	{
		return path.toLowerCase().replaceAll("/+", "/").replaceAll("^/|/$", "");
	}

	/** The reply envelope the app reads: response_code and response_desc. */
	public static JSONObject reply(String code, String desc) throws Exception
	{
		return new JSONObject().put("response_code", code).put("response_desc", desc);
	}

	/** An amount as the app shows it: two decimals, e.g. "1500.00". */
	public static String money(double v)
	{
		return String.format(Locale.US, "%.2f", v);
	}

	/** A number without trailing zeros, e.g. 10.5 gives "10.5" and 12.0 gives "12". */
	public static String num(double v)
	{
		return new BigDecimal(String.valueOf(v)).stripTrailingZeros().toPlainString();
	}

	private Handler find(String path)
	{
		Handler h = routes.get(path);
		for (String p = path; h == null && p.indexOf('/') > 0;)
		{
			p = p.substring(0, p.lastIndexOf('/'));
			h = routes.get(p + "/*");
		}
		return h;
	}

	private void serve(HttpExchange ex) throws IOException
	{
		int status = 200;
		Object out;
		try
		{
			urls.add(ex.getRequestURI().toString());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Req r = new Req(norm(ex.getRequestURI().getPath()), ex.getRequestURI().getRawQuery(), body,
					ex.getRequestHeaders().containsKey("Host") ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port());
			Handler h = find(r.path);
			if (failing.contains(r.path))
			{
				status = 503;
				out = reply("503", "unavailable: " + r.path);
			} else if (h == null)
			{
				status = 404;
				out = reply("404", "no such path: " + r.path);
			} else
			{
				// One request at a time holds the state, as do the tests' own calls on it.
				synchronized (state)
				{
					out = h.handle(r);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			status = 500;
			out = "{\"response_code\":\"500\",\"response_desc\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		String type = "application/json; charset=utf-8";
		byte[] bytes;
		if (out instanceof byte[])
		{
			type = "image/png";
			bytes = (byte[]) out;
		} else
		{
			if (out instanceof String && status == 200)
				type = "text/html; charset=utf-8";
			bytes = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** A 32x32 PNG of one plain colour, the placeholder for every image. */
	static final byte[] PNG = png(32, 32, 0xB0C4DE);

	private static byte[] png(int w, int h, int rgb)
	{
		try
		{
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++)
			{
				z.write(0);
				for (int x = 0; x < w; x++)
				{
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
			z.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException
	{
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(type.getBytes(StandardCharsets.US_ASCII));
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
