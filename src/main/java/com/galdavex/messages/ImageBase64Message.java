/*
 * Carries an image as a Base64 string with its file name and an optional source label, and moves
 * it between disk, memory and a JSON object. The file constructor reads and encodes a whole file,
 * the JSON path fills the three fields, and saveImage decodes the string back to bytes on disk.
 * Fields start as empty strings, so a field that no constructor sets is written as "" rather than
 * left out.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class ImageBase64Message extends MessageType
{
    public static final String MESSAGE_TYPE = "imageBase64";
    public static final String FILENAME = "filename";
    public static final String SOURCE = "source";
    public static final String IMAGE = "image";

    private String filename = "";
    private String source = "";
    private String base64Image = "";

    public ImageBase64Message(final String filename) throws IOException {
        File file = new File(filename);
        // Keeps only the last path part, so reading "images/photo.png" stores "photo.png".
        this.filename = file.getName();
        // The whole file is held in memory, and its Base64 form takes four characters for every
        // three bytes, so a 300-byte file gives 400 characters.
        byte[] byteArray = FileUtils.readFileToByteArray(file);
        this.base64Image = Base64.encodeBase64String(byteArray);
    }

    /**
     * source stays "" here; setSource can set it later.
     */
    public ImageBase64Message(final String filename, final String base64Image)
    {
        this.filename = filename;
        this.base64Image = base64Image;
    }

    public ImageBase64Message(JSONObject jsonObject)
    {
        setValues(jsonObject);
    }

    public void setValues(JSONObject jsonObject)
    {
        try {
            this.filename = jsonObject.getString(FILENAME);
            // filename and image are required, while a missing source becomes "".
            this.source = jsonObject.optString(SOURCE, "");
            this.base64Image = jsonObject.getString(IMAGE);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public String getFilename()
    {
        return filename;
    }

    public void setSource(final String source)
    {
        this.source = source;
    }

    public String getSource()
    {
        return source;
    }

    public String getBase64Image()
    {
        return base64Image;
    }

    @Override
    public JSONObject toMessageObject()
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TYPE, MESSAGE_TYPE);
            jsonObject.put(FILENAME, filename);
            jsonObject.put(SOURCE, source);
            jsonObject.put(IMAGE, base64Image);
            return jsonObject;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decodes the image and writes it out, replacing any existing file at that path. The stream is
     * closed whether or not the write throws.
     */
    public void saveImage(String outputFile) throws IOException {
        // Decoding happens before the file is opened, so the target is created or truncated only
        // once the bytes are ready.
        byte[] byteArray = Base64.decodeBase64(this.base64Image);
        try (OutputStream out = new FileOutputStream(outputFile)) {
            out.write(byteArray);
        }
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
