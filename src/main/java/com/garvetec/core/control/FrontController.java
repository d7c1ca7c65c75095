/*
 * Front servlet that loads a servlet-path-to-class-name map at init and, per request, creates a
 * fresh Command by reflection. It passes the command a wrapped response that records any body
 * writing, then acts on the returned ActionForward. It writes returnStr if set, otherwise the XML,
 * otherwise forwards to the URL, but only when the command did not already answer.
 */
package com.garvetec.core.control;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

/**
 * The front controller on *.sme: WEB-INF/command.properties maps the servlet path to a Command class, a new instance
 * of which answers each request.
 */
public class FrontController extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled once in init and only read afterwards, so all requests share it.
	 */
	private Properties commands = new Properties();
	private Logger logger = Logger.getLogger(this.getClass());

	@Override
	public void init() throws ServletException
	{
		try {
			InputStream in = getServletContext().getResourceAsStream("/WEB-INF/command.properties");
			commands.load(in);
			in.close();
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		String className = commands.getProperty(req.getServletPath());
		Command command;
		try {
			// Any failure lands in the catch and gives 404: an unmapped path (className null, so
			// trim throws), a class that is not found, one with no public no-argument constructor,
			// or one that is not a Command.
			command = (Command) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			logger.info("no command for " + req.getServletPath());
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		res.setCharacterEncoding("UTF-8");
		// The command gets this wrapper instead of res, so any call to getWriter or
		// getOutputStream is recorded and blocks the forward below.
		WrittenResponse written = new WrittenResponse(res);
		ActionForward forward = command.execute(req, written);
		// Null means the command handled the whole response itself.
		if (forward == null) {
			return;
		}

		// Precedence is fixed: returnStr wins over XML, and XML wins over the URL forward.
		if (forward.getReturnStr() != null) {
			res.setContentType("text/text;charset=UTF-8");
			res.getWriter().write(forward.getReturnStr());
		} else if (forward.getXML() != null) {
			res.setContentType("text/xml");
			res.setCharacterEncoding("UTF-8");
			res.getWriter().write(forward.getXML().toString());
		} else if (!forward.isRedirect() && forward.getURL() != null && !forward.getURL().equals("")
				&& !written.written && !res.isCommitted()) {
			// Reached only when redirect is false, the URL is non-empty, the command touched
			// neither writer nor stream, and the response is not committed; forwarding after a
			// commit would throw.
			req.getRequestDispatcher(forward.getURL()).forward(req, res);
		}
	}

	/**
	 * Notes whether the command wrote the body itself, so that no forward follows.
	 */
	private static class WrittenResponse extends HttpServletResponseWrapper {
		boolean written = false;

		WrittenResponse(HttpServletResponse res)
		{
			super(res);
		}

		@Override
		public PrintWriter getWriter() throws IOException
		{
			// Asking for the writer counts as writing even if nothing is then written, which is
			// enough to suppress the forward.
			written = true;
			return super.getWriter();
		}

		@Override
		public ServletOutputStream getOutputStream() throws IOException
		{
			written = true;
			return super.getOutputStream();
		}
	}
}
