/*
 * Stand-in for the activation server at https://activation.service.example (a remote server that
 * texts the setup code to the phone, not served here). It takes the JSON {phoneNumber, code} that
 * the app's ActivationServer posts to /v2/activation-server, and records and prints the text
 * message it would send instead of sending it.
 */
package com.fentevik.stubs;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationCodeServer extends Dispatcher {
    public static final String HOST = "activation.service.example";

    /** A text message the real server would have sent. */
    public static class Sms {
        public final String to, code, text;

        Sms(String to, String code) {
            this.to = to;
            this.code = code;
            this.text = "Your FenteVik Caller setup code is " + code;
        }
    }

    private final List<Sms> messages = new ArrayList<>();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod()) || !"/v2/activation-server".equals(request.getPath()))
            return new MockResponse().setResponseCode(404);
        Sms sms;
        try {
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            if (body.isNull("phoneNumber") || body.isNull("code")
                    || body.getString("phoneNumber").isEmpty() || body.getString("code").isEmpty())
                return new MockResponse().setResponseCode(400).setBody("phoneNumber and code are required");
            sms = new Sms(body.getString("phoneNumber"), body.getString("code"));
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody("body is not a JSON object");
        }
        synchronized (messages) {
            messages.add(sms);
        }
        System.out.println("activation server: SMS to " + sms.to + ": " + sms.text);
        return new MockResponse();
    }

    /** Every text message recorded, oldest first. */
    public List<Sms> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** The code last texted to phoneNumber, or null. */
    public String lastCode(String phoneNumber) {
        String code = null;
        for (Sms sms : messages())
            if (sms.to.equals(phoneNumber))
                code = sms.code;
        return code;
    }
}
