/*
 * Reads textbook contents for setting homework: a book's contents, the chosen contents, one
 * content's English script, an XML preview, and a quiz list parsed from script lines. Each public
 * method makes a new DAS3 on the das field and fills a bind list in the same order as the ? marks
 * it writes. Comma lists from the caller become bind values through placeholders. On any exception
 * a method logs it and returns what it had built so far: an empty list, an empty string or partial
 * XML.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.bizwork.ajax.writing.sql.SMQuiz_neat;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 과제 출제용 교재 컨텐츠 정보 조회
 */
public class SQLContentsInfo {

	private Logger logger = Logger.getLogger(this.getClass());
	private DAS3 das = null;
	private String sql = "";

	/**
	 * 교재(쉼표 목록)의 컨텐츠 목록. not_in_list 의 컨텐츠는 빼고, 이 클래스에 이미 출제된 컨텐츠는 PAST_SET_YN 이 Y
	 */
	public LinkedList getContentsList(String book_rawid, String class_rawid, String not_in_list) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " 컨텐츠목록*/";
			sql += "\n SELECT CM.RAWID, CM.TITLE STEP2_TITLE, ";
			// This mark is the first ? in the statement, which is why class_rawid goes into
			// dataList before any book id.
			sql += "\n        CASE WHEN EXISTS (SELECT 1 FROM USER_HOMEWORK_TRX UH WHERE UH.CLASS_RAWID = ? AND UH.CONTENTS_RAWID = CM.RAWID AND UH.DEL_YN = 'N') THEN 'Y' ELSE 'N' END PAST_SET_YN ";
			sql += "\n   FROM CONTENTS_MST CM ";
			sql += "\n  INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL ";
			dataList.add(class_rawid);
			// The book ids are appended after class_rawid and the NOT IN ids after them, matching
			// the order of the marks. An empty book_rawid still yields one mark bound to an empty
			// string.
			sql += "\n  WHERE BM.RAWID IN (" + placeholders(book_rawid, dataList) + ") AND CM.DEL_YN = 'N' ";
			if(!CommonUtil.voidNull(not_in_list).equals("")) {
				sql += "\n    AND CM.RAWID NOT IN (" + placeholders(not_in_list, dataList) + ") ";
			}
			sql += "\n  ORDER BY BM.BOOK_NAME, CM.UNIT_ORDER ";

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * 선택한 컨텐츠(쉼표 목록)의 교재명, 제목. RN 은 교재마다 1부터 매긴다
	 */
	public LinkedList getRefreshSelectedList(String contents_list, String class_rawid) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " 선택컨텐츠목록*/";
			// Apostrophes in book names become the &#96; character reference.
			sql += "\n SELECT CM.RAWID, REPLACE(BM.BOOK_NAME,'''','&#96;') STEP2_BOOK_NAME2, CM.TITLE STEP2_TITLE2, ";
			// RN restarts at 1 for each BOOK_CD and follows UNIT_ORDER; two contents of book A and
			// one of book B give 1, 2 and 1.
			sql += "\n        ROW_NUMBER() OVER(PARTITION BY BM.BOOK_CD ORDER BY CM.UNIT_ORDER) RN ";
			sql += "\n   FROM CONTENTS_MST CM ";
			sql += "\n  INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL ";
			sql += "\n  WHERE CM.RAWID IN (" + placeholders(contents_list, dataList) + ") ";
			sql += "\n  ORDER BY BM.BOOK_NAME, CM.UNIT_ORDER ";

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * 단원목록. 과제 설정 중인 클래스(세션 homeworkMap)로 LmsSetHomeworkSql 의 같은 조회를 쓴다
	 */
	public LinkedList getBookContentInfo(HttpServletRequest req, String contents_list, String nrOpen) {
		LinkedHashMap homeworkMap = (LinkedHashMap) req.getSession().getAttribute("homeworkMap");
		// Without a homeworkMap in the session, an empty class id is passed on.
		String class_rawid = (homeworkMap == null) ? "" : CommonUtil.objectNull(homeworkMap.get("class_rawid"));

		return new LmsSetHomeworkSql().getBookContentInfo(req, contents_list, nrOpen, class_rawid);
	}

	/**
	 * 컨텐츠 영문 스크립트(TEXT_EN)
	 */
	public String getSelectContents(String contents_rawid) {
		String text_en = "";
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT TEXT_EN FROM CONTENTS_MST WHERE RAWID = ? ";
			dataList.add(contents_rawid);

			LinkedList rowset = das.select(null, sql, dataList);
			if(rowset.size() > 0) {
				text_en = CommonUtil.objectNull(((LinkedHashMap) rowset.get(0)).get("text_en"));
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return text_en;
	}

	/**
	 * 컨텐츠 미리보기 XML
	 */
	public StringBuilder getSelectContentsPreview(String contents_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT CM.TITLE, BM.BOOK_NAME, CM.TEXT_EN, CM.TEXT_KR FROM CONTENTS_MST CM INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL WHERE CM.RAWID = ? ";
			dataList.add(contents_rawid);

			LinkedList rowset = das.select(null, sql, dataList);

			xml.append("<RESULT>\n");
			// With no row the result is just an empty RESULT element.
			if(rowset.size() > 0) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(0);
				xml.append("\t<BOOK_NAME>" + escapeXml(temp.get("book_name")) + "</BOOK_NAME>\n");
				xml.append("\t<TITLE>" + escapeXml(temp.get("title")) + "</TITLE>\n");
				xml.append("\t<TEXT_EN>" + escapeXml(temp.get("text_en")) + "</TEXT_EN>\n");
				xml.append("\t<TEXT_KR>" + escapeXml(temp.get("text_kr")) + "</TEXT_KR>\n");
			}
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}

	/**
	 * 퀴즈 스크립트 테이블에 없는 에세이의 퀴즈 목록. 컨텐츠 스크립트를 Parsing_neat 과 같은 형식으로 읽는다
	 * ("@==" 줄이 문제의 시작, "#==" 다음 줄이 정답, TEXT_TIME 의 같은 줄이 "시작,끝" 시간)
	 */
	public ArrayList getNewNEATQuizList(String contents_rawid) {
		ArrayList quizList = new ArrayList();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT TEXT_EN, TEXT_KR, TEXT_TIME, STREAM_URL FROM CONTENTS_MST WHERE RAWID = ? ";
			dataList.add(contents_rawid);

			LinkedList rowset = das.select(null, sql, dataList);
			if(rowset.size() == 0) {
				return quizList;
			}

			LinkedHashMap temp = (LinkedHashMap) rowset.get(0);
			// The three texts are split on CRLF so that line i of each belongs together. A text
			// broken by bare LF stays a single line.
			String[] enline = CommonUtil.objectNull(temp.get("text_en")).split("\r\n");
			String[] krline = CommonUtil.objectNull(temp.get("text_kr")).split("\r\n");
			String[] tmline = CommonUtil.objectNull(temp.get("text_time")).split("\r\n");
			SMQuiz_neat quiz = null;

			for(int i = 0; i < enline.length; i++) {
				// Each '@==' line starts a new quiz, numbered by its position in the list (0, 1,
				// ...). Its start and end times stay -1 unless a time line sets them.
				if(enline[i].trim().equals("@==")) {
					quiz = new SMQuiz_neat();
					quiz.QuizIndex = quizList.size();
					quiz.SoundUrl = CommonUtil.objectNull(temp.get("stream_url"));
					quiz.CorrectStartTime = "-1";
					quiz.CorrectEndTime = "-1";
					quizList.add(quiz);
				} else if(quiz != null && i > 0 && enline[i - 1].trim().equals("#==")) {
					quiz.CorrectText = enline[i].replace("!@#$", "");
					if(i < krline.length) quiz.CorrectTextKR = krline[i].replace("!@#$", "");

					// A time line '1.5,3.0' sets start 1.5 and end 3.0. A blank side, or a line
					// without a comma, keeps -1.
					String[] times = (i < tmline.length) ? tmline[i].split(",") : new String[0];
					if(times.length > 1) {
						if(times[0].trim().length() > 0) quiz.CorrectStartTime = times[0].trim();
						if(times[1].trim().length() > 0) quiz.CorrectEndTime = times[1].trim();
					}
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return quizList;
	}

	private String escapeXml(Object value) {
		// & is replaced first, so the entities added by the later replacements are not escaped a
		// second time.
		return CommonUtil.objectNull(value).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
	}

	/**
	 * 쉼표 목록을 "?,?" 로 바꾸고 값은 dataList 에 차례로 넣는다
	 */
	private String placeholders(String values, LinkedList<String> dataList) {
		StringBuffer marks = new StringBuffer();
		for(String value : values.split(",")) {
			if(marks.length() > 0) {
				marks.append(",");
			}
			marks.append("?");
			// Values are trimmed, so '1, 2' binds '1' and '2'.
			dataList.add(value.trim());
		}
		return marks.toString();
	}
}
