package com.galdavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdavex.messages.*;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protocol messages on the platform's org.json, Jurisdiction, Version and SDPUtilities. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private static <M extends MessageType> void wire(M m, Function<JSONObject, M> parse) throws Exception {
        JSONObject json = new JSONObject(m.toMessage());
        assertEquals(m.getMessageType(), json.getString(MessageType.TYPE));
        assertEquals(m.toMessage(), parse.apply(json).toMessage());
    }

    @Test
    public void messagesTheAppExchangesSurviveTheWire() throws Exception {
        String id = "+15551234567";
        wire(new ConnectMessage(ClientType.TESTCALLER, id, "", "n1", "4.0.1.38"), ConnectMessage::new);
        wire(new RequestICEServersListMessage(), RequestICEServersListMessage::new);
        wire(new LocationMessage(id, 47.61, -122.33, 12.5f), LocationMessage::new);
        ProfileMessage profile = new ProfileMessage(id, "Ann", "Lee", "a@b.c", "English", "", "", "O+", "false", "170", "60", "asthma");
        profile.setContact2("Bo", "brother", "+15550000002", "");
        wire(profile, ProfileMessage::new);
        wire(new ImageBase64Message("ProfilePicture.jpg", "/9j/4AA="), ImageBase64Message::new);
        wire(new OfferSDPMessage("v=0\r\ns=-\r\n"), OfferSDPMessage::new);
        wire(new AnswerSDPMessage("v=0\r\ns=-\r\n"), AnswerSDPMessage::new);
        wire(new IceCandidateMessage("candidate:1 1 udp 1 10.0.0.2 5000 typ host", 1, "video"), IceCandidateMessage::new);
        wire(new TextMessage(id, "console", "\"help\" ü", Timestamp.valueOf("2024-05-01 10:00:00.5"), "CONSOLE"), TextMessage::new);
        wire(new EndCallMessage(id), EndCallMessage::new);
        wire(new VideoStatisticsMessage(640, 480, 29.5f), VideoStatisticsMessage::new);
        wire(new PingMessage(5000, 3), PingMessage::new);
        wire(new CallerStatusMessage(id, "disp", "", "", 42), CallerStatusMessage::new);
        wire(new ICEServersListMessage(Arrays.asList(new ICEServer("stun:s:3478"), new ICEServer("turn:t", "u", "p"))),
                ICEServersListMessage::new);
        assertEquals("{\"type\":\"pong\"}", new PongMessage().toMessage());
    }

    @Test
    public void callerStatusJurisdictionVersionAndSdpRules() throws Exception {
        assertEquals(CallerStatusMessage.CallerStatus.RINGING, new CallerStatusMessage("c", "", "t", "").getStatus());
        assertEquals(CallerStatusMessage.CallerStatus.ANSWERED, new CallerStatusMessage("c", "a").getStatus());
        assertEquals(CallerStatusMessage.CallerStatus.HOLD, new CallerStatusMessage("c", "a", "t", "").getStatus());
        assertEquals(CallerStatusMessage.CallerStatus.DISCONNECTED, new CallerStatusMessage("c", "a", "t", "a").getStatus());

        JSONObject j = new JSONObject("{name:N,service:S,serverAddress:'wss://x/',applicationFolder:f,"
                + "telephoneNumber:'911',short_name:n,priority:2.5}");
        Jurisdiction jur = new Jurisdiction(j);
        assertEquals("n", jur.getShortName());
        assertEquals(2.5f, jur.getPriority(), 0);
        assertNull(jur.getApiServer());
        assertEquals("m", new Jurisdiction(j.put("shortName", "m").put("apiServer", "a")).getShortName());
        j.remove("serverAddress");
        try {
            new Jurisdiction(j);
            fail();
        } catch (Exception expected) {
        }

        assertTrue(new Version("1.2").compareTo(new Version("1.10")) < 0);
        assertTrue(new Version("2.0").compareTo(new Version("1.9.9")) > 0);
        assertTrue(new Version("1.2.1").compareTo(new Version("1.2")) > 0);
        assertTrue(new Version("1.2").compareTo(new Version("1.2.1")) < 0);
        assertEquals(new Version("1.2"), new Version("1.2.0"));
        assertTrue(new HashSet<>(Arrays.asList(new Version("1.2"))).contains(new Version("1.2.0")));
        assertFalse(new Version("1.2").equals(null));
        assertEquals(10, new Version("4.10.1").getVersion(2));

        String sdp = "v=0\r\nm=audio 9 RTP/SAVPF 103 111 9\r\na=rtpmap:103 ISAC/16000\r\na=rtpmap:111 opus/48000/2\r\n";
        String opus = "^a=rtpmap:(\\d+) opus/48000(/\\d+)+$";
        assertEquals(sdp.replace("103 111 9", "111 103 9"), SDPUtilities.preferAudioCodecInSDP(sdp, opus));
        assertEquals(sdp, SDPUtilities.preferAudioCodecInSDP(sdp, "^a=rtpmap:(\\d+) G722/8000$"));
        String video = sdp.replace("m=audio", "m=video");
        assertEquals(video, SDPUtilities.preferAudioCodecInSDP(video, opus));
    }

    @Test
    public void playbackListDateFiltersUseTheMappedColumns() throws Exception {
        PlaybackListRequestMessage list = new PlaybackListRequestMessage(new JSONObject("{filter:["
                + "{field:start_time,filter:{start:'2024-05-01 00:00:00',end:'2024-05-02 00:00:00'}},"
                + "{field:answer_time,filter:{blank:true}}]}"));
        assertEquals(" (incident_events.time_stamp >= ?  AND incident_events.time_stamp <= ? ) ",
                list.getFilterOptions().get(0).getWhereSubclause());
        assertEquals(" console.answer_time IS NULL ", list.getFilterOptions().get(1).getWhereSubclause());
    }
}
