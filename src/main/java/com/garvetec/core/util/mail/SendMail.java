package com.garvetec.core.util.mail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
 * 본문은 bean 의 HTML 파일이며 #NAME#, #USER_ID# 자리에 받는 사람 이름과 찾은 아이디/비밀번호를 넣는다.
 * HTML 파일을 읽을 수 없으면 같은 내용을 평문으로 보낸다.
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
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(bean.getTo()));
			msg.setSubject(bean.getTitle(), "UTF-8");
			msg.setSentDate(new Date());

			String html = readTemplate(bean.getFilePath());
			if (html != null) {
				html = html.replace("#NAME#", bean.getName()).replace("#USER_ID#", bean.getUserId());
				msg.setContent(html, "text/html; charset=UTF-8");
			} else {
				msg.setText(plainText(bean, dataType), "UTF-8");
			}

			Transport.send(msg);
			return true;
		} catch (Exception e) {
			logger.error("메일 발송 오류 : " + bean.getTo(), e);
			return false;
		}
	}

	/**
	 * 경로 그대로, 또는 웹 애플리케이션 폴더 기준으로 찾는다. 없으면 null
	 */
	private String readTemplate(String filePath) {
		if (filePath == null || filePath.equals(""))
			return null;
		File file = new File(filePath);
		if (!file.isFile())
			file = new File("src/main/webapp", filePath);
		if (!file.isFile())
			return null;
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error("메일 본문 파일 오류 : " + filePath, e);
			return null;
		}
	}

	private String plainText(MailBean bean, String dataType) {
		if ("ID".equals(dataType))
			return bean.getName() + "님의 아이디는 " + bean.getUserId() + " 입니다.";
		if ("PASS".equals(dataType))
			return bean.getName() + "님의 비밀번호는 " + bean.getUserId() + " 입니다.";
		return bean.getName() + "님, " + bean.getTitle();
	}
}
