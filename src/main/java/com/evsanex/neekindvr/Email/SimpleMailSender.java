/*
 * Builds a JavaMail session from a MailSenderInfo, fills one text message and sends it in a single
 * call. Success or failure comes back as a boolean, and the failure cause is only logged.
 */
package com.evsanex.neekindvr.Email;

import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail over SMTP with JavaMail, logging in when the info asks for it.
 */
public class SimpleMailSender {
    private static final String TAG = "SimpleMailSender";

    /** Returns true when the server accepted the mail. */
    public boolean sendTextMail(final MailSenderInfo info) {
        Properties props = new Properties();
        // Properties is a Hashtable, so a null host or port throws NullPointerException here,
        // before the try block, rather than returning false.
        props.put("mail.smtp.host", info.getMailServerHost());
        props.put("mail.smtp.port", info.getMailServerPort());
        // This is "true" or "false"; with "false" the authenticator below is not used for the
        // connection.
        props.put("mail.smtp.auth", String.valueOf(info.isValidate()));
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(info.getUserName(), info.getPassword());
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(info.getFromAddress()));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(info.getToAddress()));
            // Subject and body are both encoded as UTF-8, so text outside ASCII survives.
            message.setSubject(info.getSubject(), "UTF-8");
            message.setText(info.getContent(), "UTF-8");
            // Transport.send opens the connection, sends the message and closes the connection
            // itself.
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            Log.e(TAG, "sendTextMail: " + e);
            return false;
        }
    }
}
