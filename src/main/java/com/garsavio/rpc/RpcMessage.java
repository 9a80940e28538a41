/*
 * Encodes and decodes the channel's messages. Each subclass's toXml wraps paramsXml, which writes
 * every param through writeValue according to its Java type. fromXml parses one line with the
 * platform DOM parser and rebuilds the params through readValue. The two sides are not exact
 * inverses: Short and Byte come back as Integer, Float as Double, Object[] as List, and any other
 * object as its toString text. escape keeps every written message on a single line, as the
 * line-based MessageReader requires.
 */
package com.garsavio.rpc;

import android.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One message of the channel: an XML-RPC style document written on a single line. Values are
 * typed: string, int, i8, boolean, double, base64 (byte[]), struct (Map), array (List) and nil.
 */
public abstract class RpcMessage {

    /**
     * An entry of a type writeValue does not list is written as a string.
     */
    public ArrayList params = new ArrayList();

    public abstract String toXml();

    protected String paramsXml() {
        StringBuilder sb = new StringBuilder("<params>");
        for (Object p : params) {
            sb.append("<param>");
            writeValue(sb, p);
            sb.append("</param>");
        }
        return sb.append("</params>").toString();
    }

    static void writeValue(StringBuilder sb, Object v) {
        sb.append("<value>");
        if (v == null) {
            sb.append("<nil/>");
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            sb.append("<int>").append(v).append("</int>");
        } else if (v instanceof Long) {
            sb.append("<i8>").append(v).append("</i8>");
        } else if (v instanceof Boolean) {
            // Written as 1 or 0; when reading, only 1 is true.
            sb.append("<boolean>").append((Boolean) v ? 1 : 0).append("</boolean>");
        } else if (v instanceof Float || v instanceof Double) {
            sb.append("<double>").append(v).append("</double>");
        } else if (v instanceof byte[]) {
            // NO_WRAP keeps the encoding on one line; reading decodes with DEFAULT, which accepts
            // it.
            sb.append("<base64>").append(Base64.encodeToString((byte[]) v, Base64.NO_WRAP)).append("</base64>");
        } else if (v instanceof Map) {
            sb.append("<struct>");
            for (Iterator it = ((Map) v).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                // Keys are written through String.valueOf, so a struct that is read back always
                // has String keys.
                sb.append("<member><name>").append(escape(String.valueOf(e.getKey()))).append("</name>");
                writeValue(sb, e.getValue());
                sb.append("</member>");
            }
            sb.append("</struct>");
        } else if (v instanceof List || v instanceof Object[]) {
            sb.append("<array><data>");
            // Lists and object arrays both become arrays; a primitive array other than byte[] is
            // neither and falls to the string case.
            for (Object o : v instanceof List ? ((List) v).toArray() : (Object[]) v) {
                writeValue(sb, o);
            }
            sb.append("</data></array>");
        } else {
            // Any other object, String included, is written as its escaped toString.
            sb.append("<string>").append(escape(v.toString())).append("</string>");
        }
        sb.append("</value>");
    }

    /** Escapes markup and line breaks, so a message never spans two lines. */
    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '&') sb.append("&amp;");
            else if (c == '\n' || c == '\r' || c == '\t') sb.append("&#").append((int) c).append(';');
            else if (c < 0x20) sb.append('\ufffd');
            else sb.append(c);
        }
        return sb.toString();
    }

    /** Parses one message; a methodCall gives an RpcMethodCall, anything else an RpcMethodResponse. */
    public static RpcMessage fromXml(String xml) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
            RpcMessage message;
            if (root.getTagName().equals("methodCall")) {
                message = new RpcMethodCall(child(root, "methodName").getTextContent().trim());
            } else {
                message = new RpcMethodResponse();
            }
            Element params = child(root, "params");
            // A message without params gives an empty list.
            for (Element p = params == null ? null : firstElement(params); p != null; p = nextElement(p)) {
                message.params.add(readValue(child(p, "value")));
            }
            return message;
        } catch (IOException e) {
            // IOExceptions pass through unchanged; parser and conversion errors, such as a missing
            // methodName or an unparsable number, are wrapped with the offending text.
            throw e;
        } catch (Exception e) {
            throw new IOException("Invalid message: " + xml, e);
        }
    }

    static Object readValue(Element value) {
        Element t = firstElement(value);
        if (t == null) {
            // A value with no type element is read as its text, i.e. a string.
            return value.getTextContent();
        }
        String type = t.getTagName(), text = t.getTextContent();
        if (type.equals("nil")) return null;
        // i4 is accepted on reading, although writing always uses int.
        if (type.equals("int") || type.equals("i4")) return Integer.valueOf(text.trim());
        if (type.equals("i8")) return Long.valueOf(text.trim());
        if (type.equals("boolean")) return text.trim().equals("1");
        if (type.equals("double")) return Double.valueOf(text.trim());
        if (type.equals("base64")) return Base64.decode(text, Base64.DEFAULT);
        if (type.equals("struct")) {
            Map map = new LinkedHashMap();
            for (Element m = firstElement(t); m != null; m = nextElement(m)) {
                map.put(child(m, "name").getTextContent(), readValue(child(m, "value")));
            }
            return map;
        }
        if (type.equals("array")) {
            List list = new ArrayList();
            for (Element v = firstElement(child(t, "data")); v != null; v = nextElement(v)) {
                list.add(readValue(v));
            }
            return list;
        }
        // An unknown type tag falls back to its text.
        return text;
    }

    static Element child(Element parent, String name) {
        for (Element e = firstElement(parent); e != null; e = nextElement(e)) {
            if (e.getTagName().equals(name)) return e;
        }
        return null;
    }

    /**
     * Skips whitespace text and other non-element nodes between tags.
     */
    static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && !(n instanceof Element)) n = n.getNextSibling();
        return (Element) n;
    }

    static Element nextElement(Node node) {
        Node n = node.getNextSibling();
        while (n != null && !(n instanceof Element)) n = n.getNextSibling();
        return (Element) n;
    }
}
