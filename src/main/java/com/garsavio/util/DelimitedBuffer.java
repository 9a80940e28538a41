/*
 * Gathers decoded text from byte chunks and splits it into tokens, each ending with one of the
 * registered delimiters, in a queue kept in emission order. Bytes are decoded with the platform
 * default charset, and an incomplete multibyte sequence at the end of a chunk is held until the
 * next feed. Callers register delimiters before feeding and drain the shared queue from getTokens.
 */
package com.garsavio.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DelimitedBuffer {

    StringBuilder buffer;
    LinkedList tokens;
    List delimiters = new ArrayList();
    /**
     * Malformed or unmappable bytes become replacement characters instead of throwing.
     */
    private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    private ByteBuffer pending = ByteBuffer.allocate(0);

    public DelimitedBuffer(int bufferSize) {
        buffer = new StringBuilder(bufferSize);
        tokens = new LinkedList();
    }

    private void emitToken(int startIndex, String delimiter) {

        // The token keeps its delimiter, and everything up to it is removed from the buffer.
        String token = buffer.substring(0, startIndex + delimiter.length());

        if (tokens.offer(token)) {
            buffer.delete(0, startIndex + delimiter.length());
        }
    }

    public final void addDelimiter(String delimiter){
        delimiters.add(delimiter);
    }

    /**
     * Decodes the bytes with the default charset. Scans again until no delimiter is found,
     * so "a\nb\n" with delimiter "\n" yields "a\n" and "b\n". A trailing part without a
     * delimiter waits for the next feed.
     */
    public void feed(byte[] data, int len) {

        ByteBuffer in = ByteBuffer.allocate(pending.remaining() + len);
        in.put(pending).put(data, 0, len);
        in.flip();
        CharBuffer out = CharBuffer.allocate((int) (in.remaining() * decoder.maxCharsPerByte()) + 1);
        // Passing false for endOfInput leaves a truncated trailing sequence unconsumed in in, and
        // pending carries it into the next call.
        decoder.decode(in, out, false);
        out.flip();
        buffer.append(out);
        pending = in;

        boolean rescan = true;

        while (rescan) {
            rescan = false;

            // Delimiters are tried in registration order, not by position: with "\n" then ";"
            // registered, "a;b\n" yields the single token "a;b\n".
            Iterator iter = delimiters.iterator();
            while(iter.hasNext()) {
                String delimiter = (String)iter.next();

                int startIndex = buffer.indexOf(delimiter);

                if (startIndex >= 0) {
                    emitToken(startIndex, delimiter);

                    startIndex = buffer.indexOf(delimiter);

                    rescan = true;
                }
            }
        }
    }

    public LinkedList getTokens() {
        return tokens;
    }
}
