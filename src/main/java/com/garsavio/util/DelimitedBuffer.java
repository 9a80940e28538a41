package com.garsavio.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Turns incoming bytes into text and cuts it into tokens that end with, and include, a registered
 * delimiter.
 */
public class DelimitedBuffer {

    StringBuilder buffer;
    LinkedList tokens;
    List delimiters = new ArrayList();

    public DelimitedBuffer(int bufferSize) {
        buffer = new StringBuilder(bufferSize);
        tokens = new LinkedList();
    }

    /**
     * Cuts the token from the buffer only if the queue accepted it.
     */
    private void emitToken(int startIndex, String delimiter) {

        String token = buffer.substring(0, startIndex + delimiter.length());

        if (tokens.offer(token)) {
            buffer.delete(0, startIndex + delimiter.length());
        }
    }

    public final void addDelimiter(String delimiter){
        delimiters.add(delimiter);
    }

    /**
     * Decodes the bytes with the default charset. Scans again until no delimiter is found past
     * index 0, so "a\nb\n" with delimiter "\n" yields "a\n" and "b\n". A trailing part without a
     * delimiter waits for the next feed.
     */
    public void feed(byte[] data, int len) {

        buffer.append(new String(data, 0, len));

        boolean rescan = true;

        while (rescan) {
            rescan = false;

            Iterator iter = delimiters.iterator();
            while(iter.hasNext()) {
                String delimiter = (String)iter.next();

                int startIndex = buffer.indexOf(delimiter);

                if (startIndex > 0) {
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
