/*
 * Moves a chosen codec's payload type to the front of the format list on the first m=audio line of
 * an SDP text. One scan over the CRLF-separated lines finds that line and the payload type
 * captured by the caller's regex. If either is missing, the input is returned unchanged.
 */
package com.galdavex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDPUtilities {
    /**
     * Places the given codecRegex in front of other audio codecs in sdp description.
     */
    public static String preferAudioCodecInSDP(String sdp, String codecRegex) {
        String[] lines = sdp.split("\r\n");
        int mLineIndex = -1;
        String codecPayloadType = null;

        // a=rtpmap:111 OPUS/48000/2
        Pattern codecPattern = Pattern.compile(codecRegex);
        // Stops once both are found; the regex must match a whole line and capture the payload
        // type in group 1.
        for (int i = 0; (i < lines.length) && (mLineIndex == -1 || codecPayloadType == null); i++) {
            if (lines[i].startsWith("m=audio ")) {
                mLineIndex = i;
                continue;
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecPayloadType = codecMatcher.group(1);
            }
        }
        if (mLineIndex == -1) {
            // No m=audio line, so the codec can't be preferred.
            return sdp;
        }
        if (codecPayloadType == null) {
            // No rtpmap for the codec.
            return sdp;
        }

        String[] origLineParts = lines[mLineIndex].split(" ");

        StringBuilder builder = new StringBuilder();
        builder.append(origLineParts[0]);
        builder.append(" ");
        builder.append(origLineParts[1]);
        builder.append(" ");
        builder.append(origLineParts[2]);
        builder.append(" ");
        // Example: "m=audio 9 UDP/TLS/RTP/SAVPF 103 111" with type 111 becomes "m=audio 9
        // UDP/TLS/RTP/SAVPF 111 103", as the old entry is skipped below.
        builder.append(codecPayloadType);
        for (int i = 3; i < origLineParts.length; i++) {
            if (!origLineParts[i].equals(codecPayloadType)) {
                builder.append(" ");
                builder.append(origLineParts[i]);
            }
        }
        lines[mLineIndex] = builder.toString();

        StringBuilder newSdpBuilder = new StringBuilder();
        // Every line gets CRLF appended, so the output always ends with CRLF.
        for (String line : lines) {
            newSdpBuilder.append(line);
            newSdpBuilder.append("\r\n");
        }

        return newSdpBuilder.toString();
    }
}
