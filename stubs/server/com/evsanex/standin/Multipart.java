/*
 * Reads a multipart/form-data body for the stand-ins: text fields go into the parameters, file
 * fields into Request files.
 */
package com.evsanex.standin;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

class Multipart {

    static void parse(WebServer.Request request, String contentType) throws UnsupportedEncodingException {
        Map<String, byte[]> files = files(request);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        byte[] body = request.body;
        byte[] sep = boundary.getBytes("ISO-8859-1");
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            String headers = new String(body, start, headerEnd - start, "UTF-8");
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = between(headers, "name=\"", "\"");
            String filename = between(headers, "filename=\"", "\"");
            if (filename != null) {
                files.put(name, content);
                request.params.put(name, filename);
            } else {
                request.params.put(name, new String(content, "UTF-8"));
            }
            pos = next;
        }
    }

    /** The file fields of a multipart request, by field name. */
    static Map<String, byte[]> files(WebServer.Request request) {
        @SuppressWarnings("unchecked")
        Map<String, byte[]> files = (Map<String, byte[]>) request.exchange.getAttribute("files");
        if (files == null) {
            files = new LinkedHashMap<String, byte[]>();
            request.exchange.setAttribute("files", files);
        }
        return files;
    }

    private static String between(String text, String from, String to) {
        int a = text.indexOf(from);
        if (a < 0) {
            return null;
        }
        a += from.length();
        return text.substring(a, text.indexOf(to, a));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
