package com.garvetec.core.control;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.Map;

import kr.co.garvetec.das.sql.DAS3;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.BeforeClass;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Runs requests through the real controllers as web.xml joins them, on an in-memory database that gets db/schema.sql.
 */
public abstract class ControllerTestBase {

	static final String URL = "jdbc:h2:mem:bizwork;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=DAY,MONTH;DB_CLOSE_DELAY=-1";
	static MockServletContext context;
	static FrontController front;
	static AjaxController ajax;
	protected MockHttpSession session;
	protected MockHttpServletRequest lastRequest;

	@BeforeClass
	public static void startControllers() throws Exception
	{
		System.setProperty("jdbc.url", URL);
		if (front == null) {
			context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
			front = new FrontController();
			front.init(new MockServletConfig(context, "front"));
			ajax = new AjaxController();
			ajax.init(new MockServletConfig(context, "ajax"));
			new DAS3("SME01").select(null, "SELECT 1 FROM DUAL", null);
		}
	}

	protected MockHttpServletRequest request(String path, String... params)
	{
		MockHttpServletRequest req = new MockHttpServletRequest(context, "GET", path);
		req.setServletPath(path);
		if (session == null) {
			session = new MockHttpSession(context);
		}
		req.setSession(session);
		for (int i = 0; i + 1 < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		return req;
	}

	/** A *.sme request through the front controller. */
	protected MockHttpServletResponse sme(String path, String... params) throws Exception
	{
		MockHttpServletResponse res = new MockHttpServletResponse();
		lastRequest = request(path, params);
		front.service(lastRequest, res);
		keepSession(lastRequest);
		return res;
	}

	/** A *.ajax request through the ajax controller. */
	protected MockHttpServletResponse ajax(String path, String... params) throws Exception
	{
		MockHttpServletResponse res = new MockHttpServletResponse();
		MockHttpServletRequest req = request(path, params);
		ajax.service(req, res);
		keepSession(req);
		return res;
	}

	/** Goes on with the session a request ends with, as a browser's cookie does (a login starts a new one). */
	private void keepSession(MockHttpServletRequest req)
	{
		if (req.getSession(false) != null) {
			session = (MockHttpSession) req.getSession(false);
		}
	}

	/** Runs one statement on the test database, for the rows a test needs. */
	protected int sql(String sql, Object... binds) throws Exception
	{
		Connection conn = DriverManager.getConnection(URL, "sa", "");
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < binds.length; i++) {
				ps.setObject(i + 1, binds[i]);
			}
			return ps.executeUpdate();
		} finally {
			conn.close();
		}
	}

	/** The first column of the first row a query gives on the test database, or null. */
	protected String value(String sql) throws Exception
	{
		LinkedList rows = new DAS3("SME01").select(null, sql, null);
		return rows.isEmpty() ? null : (String) ((Map) rows.getFirst()).values().iterator().next();
	}

	/** Logs in through the login command, as the user type gives. */
	protected void login(String userType, String userId, String passwd) throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", userType, "user_id", userId, "passwd", passwd);
	}

	/** An SMTP server on this machine for the mail jobs; the setting mail.smtp.port points SendMail at it until stopMail. */
	protected static GreenMail startMail()
	{
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		System.setProperty("mail.smtp.port", Integer.toString(mail.getSmtp().getPort()));
		return mail;
	}

	protected static void stopMail(GreenMail mail)
	{
		System.clearProperty("mail.smtp.port");
		mail.stop();
	}
}
