/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * one request as a handler sees it.
 */
package com.dc.grt.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req
{
	/** The normalized path: lower case, no repeated, leading or trailing slashes. */
	public final String path;
	/** The query string's and the form body's parameters. The last value of a name wins. */
	public final Map<String, String> params = new HashMap<String, String>();
	/** The server as the app reached it, e.g. "http://127.0.0.1:8080/"; image urls start with it. */
	public final String base;

	Req(String path, String query, String body, String host)
	{
		this.path = path;
		this.base = "http://" + host + "/";
		parse(query);
		parse(body);
	}

	/** A url that already held a query may get a second '?', so '?' separates too. */
	private void parse(String s)
	{
		if (s == null)
			return;
		for (String pair : s.split("[&?]"))
		{
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(name, value);
		}
	}

	/** The parameter, or "" when absent. */
	public String p(String name)
	{
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The parameter as an int, or def when absent or not a number. */
	public int i(String name, int def)
	{
		try
		{
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e)
		{
			return def;
		}
	}
}
