package com.evsanex.neekindvr.Email;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends a plain-text mail over SMTP (AUTH LOGIN when the info asks for it).
 */
public class SimpleMailSender {
    private static final String TAG = "SimpleMailSender";

    /** Returns true when the server accepted the mail. */
    public boolean sendTextMail(MailSenderInfo info) {
        Socket socket = null;
        try {
            socket = new Socket(info.getMailServerHost(), Integer.parseInt(info.getMailServerPort()));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            OutputStream out = socket.getOutputStream();
            expect(in, "220");
            command(out, in, "HELO localhost", "250");
            if (info.isValidate()) {
                command(out, in, "AUTH LOGIN", "334");
                command(out, in, base64(info.getUserName()), "334");
                command(out, in, base64(info.getPassword()), "235");
            }
            command(out, in, "MAIL FROM:<" + info.getFromAddress() + ">", "250");
            command(out, in, "RCPT TO:<" + info.getToAddress() + ">", "250");
            command(out, in, "DATA", "354");
            String body = "From: " + info.getFromAddress() + "\r\nTo: " + info.getToAddress()
                    + "\r\nSubject: =?UTF-8?B?" + base64(info.getSubject()) + "?="
                    + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + info.getContent().replace("\n.", "\n..") + "\r\n.";
            command(out, in, body, "250");
            command(out, in, "QUIT", "221");
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "sendTextMail: " + e);
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String base64(String text) throws IOException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    private static void command(OutputStream out, BufferedReader in, String line, String code) throws IOException {
        out.write((line + "\r\n").getBytes("UTF-8"));
        out.flush();
        expect(in, code);
    }

    private static void expect(BufferedReader in, String code) throws IOException {
        String line;
        do {
            line = in.readLine();
            if (line == null || !line.startsWith(code)) {
                throw new IOException("SMTP answered " + line);
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
    }
}
