/*
 * Sends a list of name/value pairs to a URL as a UTF-8 form POST, reads the whole response body
 * and returns it parsed as a JSON array. The connection is released in the finally block whether
 * the request returns or throws.
 */
package com.synevex.plantalasenyera;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * Posts form fields to the game server and returns the JSON array it answers.
 */
public class Httppostaux
{
	public JSONArray getserverdata(ArrayList<NameValuePair> parameters, String urlwebserver) throws Exception
	{
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : parameters)
		{
			// An ampersand goes only between pairs, and a null value is sent as empty, so the
			// pairs (a, "1") and (b, null) become a=1&b=.
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
				.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}

		HttpURLConnection con = (HttpURLConnection) new URL(urlwebserver).openConnection();
		try
		{
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0)
				body.write(buffer, 0, length);
			in.close();

			// A body that is not a JSON array makes this constructor throw, and the exception goes
			// to the caller.
			return new JSONArray(body.toString("UTF-8"));
		}
		finally
		{
			con.disconnect();
		}
	}
}
