/*
 * Turns an InputStream into a String.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    /**
     * Reads the stream to its end and decodes it with the named charset. The stream is left open
     * for the caller to close.
     */
    public static String read(InputStream stream, String charset) throws IOException {
        // All bytes are gathered before decoding, so a multi-byte character split across two
        // 4096-byte reads still decodes as one character.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int length;
        while ((length = stream.read(chunk)) != -1) {
            bytes.write(chunk, 0, length);
        }
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException, to
        // the caller.
        return bytes.toString(charset);
    }

}
