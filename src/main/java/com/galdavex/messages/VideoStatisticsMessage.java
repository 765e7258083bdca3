/*
 * Reports a video's width, height and frame rate in JSON tagged "videoStatistics", reading it
 * through setValues and writing it through toMessageObject.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class VideoStatisticsMessage extends MessageType {
    public static final String MESSAGE_TYPE = "videoStatistics";

    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String FRAMES_PER_SECOND = "framesPerSecond";

    private int width;
    private int height;
    private float framesPerSecond;

    public VideoStatisticsMessage(int width, int height, float framesPerSecond) {
        this.width = width;
        this.height = height;
        this.framesPerSecond = framesPerSecond;
    }

    public VideoStatisticsMessage(JSONObject json) {
        setValues(json);
    }

    /**
     * All three keys are required; getInt and getDouble throw when a key is missing or not
     * numeric. The frame rate is read as a double and narrowed to float.
     */
    @SneakyThrows
    public void setValues(JSONObject json) {
        this.width = json.getInt(WIDTH);
        this.height = json.getInt(HEIGHT);
        this.framesPerSecond = (float) json.getDouble(FRAMES_PER_SECOND);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /**
     * Float division, e.g. 1280 by 720 gives about 1.7778; a height of 0 gives infinity, or NaN
     * when width is also 0.
     */
    public float getAspectRatio() { return (float) width / (float) height; }

    public float getFramesPerSecond() { return framesPerSecond; }

    @SneakyThrows
    public JSONObject toMessageObject() {
        JSONObject videoStatisticsMessageObject = new JSONObject();
        videoStatisticsMessageObject.put(TYPE, MESSAGE_TYPE);
        videoStatisticsMessageObject.put(WIDTH, width);
        videoStatisticsMessageObject.put(HEIGHT, height);
        // Widened to double for JSON; narrowing the double back to float in setValues restores the
        // same float, e.g. 29.97f.
        videoStatisticsMessageObject.put(FRAMES_PER_SECOND, (double) framesPerSecond);
        return videoStatisticsMessageObject;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
