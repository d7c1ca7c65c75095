/*
 * sendMail reads the SMTP host and port from AppConfig on every call, builds a new mail Session
 * and a MimeMessage from the MailBean, and hands the message to Transport.send. plainText picks
 * the body from dataType. Any exception along the way is logged together with the recipient and
 * turned into false, so callers test the boolean instead of catching.
 */
package com.garvetec.core.util.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

import com.garvetec.core.config.AppConfig;

/**
 * 설정의 SMTP 서버(mail.smtp.host, mail.smtp.port)로 메일을 보낸다.
 * 본문은 받는 사람 이름과 찾은 아이디/비밀번호를 담은 평문이다 (HTML 본문 파일은 함께 배포되지 않는다).
 */
public class SendMail {

	private Logger logger = Logger.getLogger(this.getClass());

	public boolean sendMail(MailBean bean, String dataType) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", AppConfig.getInstance().getProperty("mail.smtp.host"));
			props.put("mail.smtp.port", AppConfig.getInstance().getProperty("mail.smtp.port"));
			Session session = Session.getInstance(props);

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(bean.getFrom()));
			// InternetAddress.parse accepts a comma-separated list, so to may name several
			// recipients.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(bean.getTo()));
			msg.setSubject(bean.getTitle(), "UTF-8");
			msg.setSentDate(new Date());

			msg.setText(plainText(bean, dataType), "UTF-8");

			Transport.send(msg);
			return true;
		} catch (Exception e) {
			logger.error("메일 발송 오류 : " + bean.getTo(), e);
			return false;
		}
	}

	private String plainText(MailBean bean, String dataType) {
		// Putting the constant first makes a null dataType fall through to the generic body, as
		// any value other than "ID" or "PASS" does.
		if ("ID".equals(dataType))
			return bean.getName() + "님의 아이디는 " + bean.getUserId() + " 입니다.";
		if ("PASS".equals(dataType))
			return bean.getName() + "님의 비밀번호는 " + bean.getUserId() + " 입니다.";
		return bean.getName() + "님, " + bean.getTitle();
	}
}
