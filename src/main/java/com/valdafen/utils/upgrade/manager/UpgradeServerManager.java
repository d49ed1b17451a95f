/*
 * Asks an upgrade server about an app package: each getInfor overload builds a JSON request,
 * "ApkDetail" with a package-name array or "ApkVerDetail" with a one-object apkList of name and
 * version, both tagged with the SDK level. getJsonString posts that JSON to SERVER_URL with a
 * "Tcip" header built from the box number, URL, body and timestamps, reads the whole reply as one
 * string, and logs the exchange. Errors during the request are printed, not thrown, leaving an
 * empty or partial reply.
 */
package com.valdafen.utils.upgrade.manager;

import android.os.Build;
import android.util.Log;

import com.valdafen.utils.upgrade.UpgradeServerConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeServerManager {
	private final static String TAG = "UpgradeServerManager";

	public static String getInfor(String _packageName, String _BBnumber) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("ifid", "ApkDetail");
			jsonObject.put("tvos", Build.VERSION.SDK_INT);
			jsonObject.put("pkgName", array2Json(new String[] { _packageName }));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getJsonString(jsonObject, _BBnumber);
	}

	/**
	 * apkList is an array holding one object with "pkgName" and "ver".
	 */
	public static String getInfor(String _packageName, String _ver,
			String _BBnumber) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ifid", "ApkVerDetail");
			jsonObject.put("tvos", Build.VERSION.SDK_INT);
			jsonObject.put("apkList",
					sortString2Json("pkgName", _packageName, "ver", _ver));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getJsonString(jsonObject, _BBnumber);
	}

	/**
	 * Convert an array to JSONArray
	 */
	private static JSONArray array2Json(String[] projection) {
		// Returns null for a null array or on JSONException; each element is put at its own index,
		// so order is kept.
		JSONArray json = null;
		if (projection == null)
			return json;

		try {
			json = new JSONArray();
			for (int i = 0; i < projection.length; i++) {
				json.put(i, projection[i].toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}

		return json;
	}

	private static JSONArray sortString2Json(String string1, String tv1,
			String string2, String tv2) {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put(string1, tv1);
			// String.valueOf turns a null version into the text "null".
			json.put(string2, String.valueOf(tv2));
			jsonArray.put(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	private static String getJsonString(JSONObject jsonObject, String _BBnumber) {
		StringBuffer jsonString = new StringBuffer();
		StringBuffer tcip = new StringBuffer("");
		HttpURLConnection conn = null;
		try {
			URL url = new URL(UpgradeServerConstants.SERVER_URL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "text/json; charset=UTF-8");
			// The header concatenates the box number, '_', box number with URL, body and two
			// timestamps, '_', a timestamp, '_', and box number with URL, body, a fixed token and
			// a timestamp; each currentTimeMillis call may return a different value.
			tcip.append(_BBnumber).append("_");
			tcip.append(_BBnumber).append(UpgradeServerConstants.SERVER_URL)
					.append(jsonObject.toString())
					.append(System.currentTimeMillis())
					.append(System.currentTimeMillis()).append("_");
			tcip.append(System.currentTimeMillis()).append("_");
			tcip.append(_BBnumber).append(UpgradeServerConstants.SERVER_URL)
					.append(jsonObject.toString()).append("BQ00ADRD0000MB01")
					.append(System.currentTimeMillis());
			conn.setRequestProperty("Tcip", tcip.toString());
			// Enabling output with the default method makes this a POST carrying the JSON body.
			conn.setDoOutput(true);
			Writer out = new OutputStreamWriter(
					conn.getOutputStream(), "utf-8");
			out.write(jsonObject.toString());
			out.flush();
			out.close();
			// The connection is already open once getOutputStream has been called.
			conn.connect();
			InputStream stream = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					stream, "utf-8"));
			String line = null;

			// Lines are joined without separators, giving one continuous string.
			while ((line = in.readLine()) != null) {
				jsonString.append(line);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// These logs run even after a failure, so an empty response shows as blank.
		Log.d(TAG, "GET Version Request URL:"
				+ UpgradeServerConstants.SERVER_URL);
		Log.d(TAG, "GET Version header property:" + tcip.toString());
		Log.d(TAG, "GET Version reqeust:" + jsonObject.toString());
		Log.d(TAG, "GET Version Response:" + jsonString.toString());

		return jsonString.toString();
	}
}
