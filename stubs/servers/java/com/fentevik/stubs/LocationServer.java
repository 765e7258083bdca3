/*
 * Stand-in for the location service at https://location.callservice.example/location (a remote
 * server, not served here). It takes LocationService's form post and answers the Jurisdiction JSON
 * of the region of regions.json that holds the point, or the "No service" one outside them all.
 */
package com.fentevik.stubs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationServer extends Dispatcher {
    public static final String HOST = "location.callservice.example";

    private final JSONArray regions;
    private final JSONObject outside;
    private final List<Map<String, String>> requests = new ArrayList<>();

    /** Reads regions.json from the class path; the regions' consoles are at consolePort. */
    public LocationServer(int consolePort) throws IOException, JSONException {
        InputStream in = LocationServer.class.getResourceAsStream("regions.json");
        if (in == null)
            throw new FileNotFoundException("com/fentevik/stubs/regions.json is not on the class path");
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        JSONObject data = new JSONObject(text.replace("{consolePort}", String.valueOf(consolePort)));
        regions = data.getJSONArray("regions");
        outside = data.getJSONObject("outside");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod()) || !"/location".equals(request.getPath()))
            return new MockResponse().setResponseCode(404);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        synchronized (requests) {
            requests.add(form);
        }
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(form.get("latitude"));
            longitude = Double.parseDouble(form.get("longitude"));
        } catch (NullPointerException | NumberFormatException e) {
            return new MockResponse().setResponseCode(400).setBody("latitude and longitude are required");
        }
        try {
            JSONObject jurisdiction = jurisdictionAt(latitude, longitude);
            System.out.println("location server: " + latitude + "," + longitude + " -> " + jurisdiction.getString("name"));
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(jurisdiction.toString());
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    /** The jurisdiction of the first region whose box holds the point, else the outside one. */
    public JSONObject jurisdictionAt(double latitude, double longitude) throws JSONException {
        for (int i = 0; i < regions.length(); i++) {
            JSONObject r = regions.getJSONObject(i);
            if (latitude >= r.getDouble("south") && latitude <= r.getDouble("north")
                    && longitude >= r.getDouble("west") && longitude <= r.getDouble("east"))
                return r.getJSONObject("jurisdiction");
        }
        return outside;
    }

    /** The form fields of every request received, oldest first. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }
}
