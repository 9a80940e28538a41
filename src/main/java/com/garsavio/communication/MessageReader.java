package com.garsavio.communication;

import com.garsavio.rpc.RpcMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one message per line from a stream. Bytes are taken one at a time, so nothing after the
 * line end is consumed and several readers may follow each other on one stream.
 */
public class MessageReader {
    final InputStream in;

    public MessageReader(InputStream in) {
        this.in = in;
    }

    /**
     * Blocks until a whole line has arrived. Returns null at the end of the stream.
     */
    public RpcMessage ReadIncomingMessage() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                if (line.size() > 0 && !line.toString().trim().isEmpty()) {
                    return RpcMessage.fromXml(line.toString().trim());
                }
                line.reset();
            } else {
                line.write(b);
            }
        }
        return line.toString().trim().isEmpty() ? null : RpcMessage.fromXml(line.toString().trim());
    }

    public void Close() {
        try {
            in.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
