package com.synevex.plantalasenyera;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail over SMTP. The server comes from JavaMail's standard
 * properties (mail.smtp.host, mail.smtp.port, mail.from) of the running system.
 */
public class javamail
{
	public boolean send(String to, String subject, String body) throws Exception
	{
		Properties props = new Properties();
		props.putAll(System.getProperties());
		Session session = Session.getInstance(props);

		MimeMessage message = new MimeMessage(session);
		message.setFrom();
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		Transport.send(message);
		return true;
	}
}
