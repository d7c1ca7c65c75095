/*
 * Writes homework for a class. saveHomework and lmsSaveHomework only turn their input into
 * parallel lists of content ids and dates and hand them to insertHomework. insertHomework checks
 * each content against the class's book period and inserts class and student homework rows in one
 * transaction. updateSubjectDt, homeworkDelete and updateOptHomework change existing homework
 * through updateHomework, which uses the das field and the connection its caller opened, so it
 * must run inside one of their transactions. Each public method returns a message, or '1' or a
 * count sentence on success.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.io.StringReader;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 과제 출제, 출제일 변경, 삭제, 학습옵션 변경. 각 메소드는 한 트랜잭션으로 처리하고 화면에 보일 메시지를 돌려준다
 */
public class SQLHomeworkSave {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	private String sql = "";

	/**
	 * 과제 출제. 컨텐츠와 출제일은 5단계에서 저장한 과목 XML(homework_subject)의 CONTENTS 마다 RAWID, SUBJECT_DT 로 읽는다
	 */
	public String saveHomework(LinkedHashMap<String, Object> homeworkMap, String academy_rawid, String user_type, String user_rawid, HttpServletRequest req) {
		LinkedList<String> contents = new LinkedList<String>();
		LinkedList<String> subjects = new LinkedList<String>();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//외부 엔티티 차단
			// Every & and ' is escaped before parsing, so bare ampersands are accepted; text
			// already written as &amp; becomes &amp;amp; and reads back as the literal text &amp;.
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(CommonUtil.objectNull(homeworkMap.get("homework_subject")).replaceAll("&", "&amp;").replaceAll("\'", "&apos;"))));

			NodeList list_contents = doc.getElementsByTagName("CONTENTS");
			for(int i = 0; i < list_contents.getLength(); i++) {
				Element item = (Element) list_contents.item(i);
				// Each CONTENTS element needs RAWID and SUBJECT_DT children; a missing one makes
				// item(0) null, and the method returns the error message.
				contents.add(item.getElementsByTagName("RAWID").item(0).getTextContent().trim());
				subjects.add(item.getElementsByTagName("SUBJECT_DT").item(0).getTextContent().trim());
			}
		} catch (Exception e) {
			logger.error(e);
			return "과제 저장 중 오류가 발생하였습니다.";
		}

		int iResult = insertHomework(homeworkMap, contents, subjects, academy_rawid, user_type, user_rawid);

		// The count is the number of student rows, so 3 contents for 4 students reports 12.
		if(iResult > 0) return iResult + "건의 과제가 출제되었습니다.";
		if(iResult == -1) return "교재 사용기간이 지난 과제가 있습니다.";
		return "과제 저장 중 오류가 발생하였습니다.";
	}

	/**
	 * LMS 과제 출제. 컨텐츠와 출제일은 4단계에서 저장한 contents_rawid, subject(같은 순서의 쉼표 목록). 성공하면 "1"
	 */
	public String lmsSaveHomework(LinkedHashMap<String, Object> homeworkMap, String academy_rawid, String user_type, String user_rawid, HttpServletRequest req) {
		LinkedList<String> contents = new LinkedList<String>();
		LinkedList<String> subjects = new LinkedList<String>();
		String[] contents_rawid = CommonUtil.objectNull(homeworkMap.get("contents_rawid")).split(",");
		String[] subject = CommonUtil.objectNull(homeworkMap.get("subject")).split(",");

		// Pairs stop at the shorter list, so contents 'a,b,c' with dates '1,2' store only two
		// homework items.
		for(int i = 0; i < contents_rawid.length && i < subject.length; i++) {
			contents.add(contents_rawid[i].trim());
			subjects.add(subject[i].trim());
		}

		int iResult = insertHomework(homeworkMap, contents, subjects, academy_rawid, user_type, user_rawid);

		// The LMS caller gets '1' instead of the count message.
		if(iResult > 0) return "1";
		if(iResult == -1) return "교재 사용기간이 지난 과제가 있습니다.";
		return "과제 저장 중 오류가 발생하였습니다.";
	}

	/**
	 * 출제한 과제의 출제일 변경. homework_rawids 와 subject_dt 는 같은 순서, class_homework_yn 이 Y 면 클래스 과제
	 */
	public String updateSubjectDt(String academy_rawid, String user_type, String user_rawid, HttpServletRequest req) {
		String class_homework_yn = CommonUtil.voidNull(req.getParameter("class_homework_yn"));
		String[] homework_rawids = req.getParameterValues("homework_rawids");
		String[] subject_dt = req.getParameterValues("subject_dt");
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			for(int i = 0; i < homework_rawids.length; i++) {
				LinkedList<String> dataList = new LinkedList<String>();
				// Only the part before the first space is kept, so 'YYYY-MM-DD hh:mm' becomes
				// 'YYYY-MM-DD'.
				String subject = subject_dt[i].split(" ")[0];

				// 교재 종료일이 출제일 다음날 이전이면 사용 불가(N)
				sql = "SELECT CASE WHEN CB.END_DT < TO_DATE(?, 'YYYY-MM-DD') + 1 THEN 'N' ELSE 'Y' END USEABLE_YN "
					+ "FROM " + (class_homework_yn.equals("Y") ? "CLASS_HOMEWORK_TRX" : "USER_HOMEWORK_TRX") + " HW "
					+ "INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.RAWID = HW.CLASS_BOOK_LINK_MST_RAWID "
					+ "WHERE HW.RAWID = ? ";
				dataList.add(subject);
				dataList.add(homework_rawids[i]);

				// The table follows class_homework_yn, so the ids must belong to that table; one
				// unusable date rolls back the changes already made for earlier ids in this call.
				if(((LinkedHashMap) das.select(null, sql, dataList).get(0)).get("useable_yn").equals("N")) {
					das.rollback(conn);
					return "교재 사용기간이 지난 과제가 있습니다.";
				}

				LinkedHashMap<String, String> updateMap = new LinkedHashMap<String, String>();
				updateMap.put("SUBJECT_DT", subject);
				updateHomework(conn, class_homework_yn, homework_rawids[i], updateMap);
			}

			das.commit(conn);
			return "1";
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}

		return "출제일 변경 중 오류가 발생하였습니다.";
	}

	/**
	 * 출제한 과제 삭제(DEL_YN = Y). 클래스 과제는 학생 과제도 같이 삭제
	 */
	public String homeworkDelete(String academy_rawid, String user_type, String user_rawid, HttpServletRequest req) {
		String class_homework_yn = CommonUtil.voidNull(req.getParameter("class_homework_yn"));
		String[] homework_rawids = req.getParameterValues("homework_rawids");
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			for(int i = 0; i < homework_rawids.length; i++) {
				LinkedList<String> dataList = new LinkedList<String>();
				dataList.add(homework_rawids[i]);
				// Bind order is homework id, then academy id, matching both statements below.
				dataList.add(academy_rawid);

				// 같은 학원의 과제만 삭제
				sql = "SELECT RAWID FROM " + (class_homework_yn.equals("Y") ? "CLASS_HOMEWORK_TRX WHERE RAWID = ? AND ACADEMY_RAWID = ? " : "USER_HOMEWORK_TRX WHERE RAWID = ? AND CLASS_RAWID IN (SELECT RAWID FROM CLASS_MST WHERE ACADEMY_RAWID = ?) ");

				// An id that is not found or belongs to another academy rolls back every deletion
				// made earlier in this call.
				if(das.select(null, sql, dataList).size() == 0) {
					das.rollback(conn);
					return "과제 삭제 중 오류가 발생하였습니다.";
				}

				LinkedHashMap<String, String> updateMap = new LinkedHashMap<String, String>();
				updateMap.put("DEL_YN", "Y");
				updateHomework(conn, class_homework_yn, homework_rawids[i], updateMap);
			}

			das.commit(conn);
			return "1";
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}

		return "과제 삭제 중 오류가 발생하였습니다.";
	}

	/**
	 * 출제한 과제의 학습옵션 변경. cmd 가 new 면 newRawid 과제에 nr_user_setting, 아니면 oldRawid 과제에 user_setting 을 저장
	 */
	public String updateOptHomework(String academy_rawid, String user_type, String user_rawid, HttpServletRequest req) {
		String class_homework_yn = CommonUtil.voidNull(req.getParameter("class_homework_yn"));
		String cmd = CommonUtil.voidNull(req.getParameter("cmd"));
		// cmd 'new' reads newRawid and nr_user_setting; any other value reads oldRawid and
		// user_setting. The ids arrive as one comma list.
		String[] homework_rawids = CommonUtil.voidNull(req.getParameter(cmd.equals("new") ? "newRawid" : "oldRawid")).split(",");
		String opt_homework = CommonUtil.voidNull(req.getParameter(cmd.equals("new") ? "nr_user_setting" : "user_setting"));
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			for(int i = 0; i < homework_rawids.length; i++) {
				LinkedHashMap<String, String> updateMap = new LinkedHashMap<String, String>();
				updateMap.put("OPT_HOMEWORK", opt_homework);
				// Every listed homework gets the same option text; an empty list still makes one
				// update with an empty id.
				updateHomework(conn, class_homework_yn, homework_rawids[i].trim(), updateMap);
			}

			das.commit(conn);
			return "1";
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}

		return "학습옵션 변경 중 오류가 발생하였습니다.";
	}

	/**
	 * 컨텐츠마다 (클래스 과제면 CLASS_HOMEWORK_TRX 하나와) 학생마다 USER_HOMEWORK_TRX 를 넣는다.
	 * 에세이, 회화 컨텐츠는 USER_ESSAY_TRX 도 넣는다. 넣은 학생 과제 수, 교재 기간이 지났으면 -1, 오류는 0
	 */
	private int insertHomework(LinkedHashMap<String, Object> homeworkMap, LinkedList<String> contents, LinkedList<String> subjects,
			String academy_rawid, String user_type, String user_rawid) {
		int iResult = 0;
		String class_rawid = CommonUtil.objectNull(homeworkMap.get("class_rawid"));
		String class_homework_yn = CommonUtil.objectNull(homeworkMap.get("class_homework_yn"));
		String user_setting = CommonUtil.objectNull(homeworkMap.get("user_setting"));
		String nr_user_setting = CommonUtil.objectNull(homeworkMap.get("nr_user_setting"));
		String nr_study_option = CommonUtil.objectNull(homeworkMap.get("nr_study_option"));
		String homework_display_period = CommonUtil.objectNull(homeworkMap.get("homework_display_period"));
		// Each content gets one student row per comma-separated id here.
		String[] user_list = CommonUtil.objectNull(homeworkMap.get("user_list")).split(",");

		LinkedList<LinkedHashMap<String, String>> batchMapList = new LinkedList<LinkedHashMap<String, String>>();	// 학습서 insert
		LinkedList<LinkedHashMap<String, String>> essayBatchList = new LinkedList<LinkedHashMap<String, String>>();	// 에세이,회화 insert
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			for(int i = 0; i < contents.size(); i++) {
				LinkedList<String> dataList = new LinkedList<String>();
				String subject_dt = subjects.get(i).split(" ")[0];

				// 교재 종료일이 출제일 다음날 이전이면 사용 불가(N)
				sql = "SELECT CM.CATEGORY_CD, CM.SUB_CATEGORY_CD, CM.TITLE, CM.STUDY_TYPE, LG.LEVEL_GROUP_CD, CL.LC_STUDY_CD, CL.DICTATION_LEVEL_CD, "
					+ "CB.RAWID CLASS_BOOK_LINK_MST_RAWID, CASE WHEN CB.END_DT < TO_DATE(?, 'YYYY-MM-DD') + 1 THEN 'N' ELSE 'Y' END USEABLE_YN "
					+ "FROM CONTENTS_MST CM "
					+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL "
					+ "INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID = BM.RAWID AND CB.CLASS_RAWID = ? "
					+ "AND TO_CHAR(SYSDATE,'YYYY-MM-DD') BETWEEN TO_CHAR(CB.START_DT,'YYYY-MM-DD') AND TO_CHAR(CB.END_DT,'YYYY-MM-DD') "
					+ "INNER JOIN CLASS_MST CL ON CL.RAWID = CB.CLASS_RAWID "
					+ "LEFT JOIN LEVEL_GROUP_MST LG ON LG.CW_LEVEL_CD = BM.CW_LEVEL_CD "
					+ "WHERE CM.RAWID = ? ";
				// The binds follow the three marks: the date in the CASE, the class in the book
				// join, then the content id. The join also keeps only book links whose period
				// covers today.
				dataList.add(subject_dt);
				dataList.add(class_rawid);
				dataList.add(contents.get(i));

				// 클래스에 연결된 교재의 컨텐츠가 아니면 get(0) 에서 예외로 끝난다
				LinkedHashMap resultMap = (LinkedHashMap) das.select(null, sql, dataList).get(0);

				// One expired content rolls back the whole call, including rows for earlier
				// contents, and returns -1.
				if(resultMap.get("useable_yn").equals("N")) {
					das.rollback(conn);
					return -1;
				}

				String study_type = CommonUtil.objectNull(resultMap.get("study_type"));
				// level_group_cd comes from a LEFT JOIN. The LC code lookup tries 'type_group',
				// then 'type', then the class's LC_STUDY_CD: with nr_study_option 'NTWT^A1', type
				// NTWT and group G1, no 'NTWT_G1' key exists, so A1 is used.
				String level_group_cd = CommonUtil.objectNull(resultMap.get("level_group_cd"));
				// 새 학습(FLOW 설정이 있는 영역)은 nr_user_setting, 그 외는 user_setting 을 학습옵션으로 저장
				String opt_homework = (nr_user_setting.indexOf("FLOW TYPE=\"" + study_type + "\"") != -1) ? nr_user_setting : user_setting;
				// nr_study_option 은 "영역_레벨그룹^LC코드" 또는 "영역^LC코드" 의 쉼표 목록, 없으면 클래스 설정
				String lc_study_cd = getStudyOption(nr_study_option, study_type + "_" + level_group_cd, getStudyOption(nr_study_option, study_type, CommonUtil.objectNull(resultMap.get("lc_study_cd"))));

				String class_homework_rawid = "";

				// Class homework gets one CLASS_HOMEWORK_TRX row per content, whose id every
				// student row of that content stores; otherwise class_homework_rawid stays empty.
				if(class_homework_yn.equals("Y")) {
					class_homework_rawid = ((LinkedHashMap) das.select(null, "SELECT SEQ_CLASS_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null).get(0)).get("rawid").toString();

					LinkedHashMap<String, String> classMap = new LinkedHashMap<String, String>();
					classMap.put("RAWID", class_homework_rawid);
					classMap.put("ACADEMY_RAWID", academy_rawid);
					classMap.put("CLASS_RAWID", class_rawid);
					classMap.put("CLASS_BOOK_LINK_MST_RAWID", CommonUtil.objectNull(resultMap.get("class_book_link_mst_rawid")));
					classMap.put("CATEGORY_CD", CommonUtil.objectNull(resultMap.get("category_cd")));
					classMap.put("SUB_CATEGORY_CD", CommonUtil.objectNull(resultMap.get("sub_category_cd")));
					classMap.put("TITLE", CommonUtil.objectNull(resultMap.get("title")));
					classMap.put("CONTENTS_RAWID", contents.get(i));
					classMap.put("CREATE_DT+SYSDATE", null);
					classMap.put("SUBJECT_DT", subject_dt);
					classMap.put("DEL_YN", "N");
					classMap.put("COMMON_HOMEWORK_YN", "Y");
					classMap.put("CREATER_TYPE", user_type);
					classMap.put("CREATER_RAWID", user_rawid);
					classMap.put("DICTATION_LEVEL_CD", CommonUtil.objectNull(resultMap.get("dictation_level_cd")));
					classMap.put("LC_STUDY_CD", lc_study_cd);
					classMap.put("OPT_HOMEWORK", opt_homework);

					das.insert(conn, "CLASS_HOMEWORK_TRX", classMap);
				}

				for(int j = 0; j < user_list.length; j++) {
					// 에세이 행이 USER_HOMEWORK_RAWID 로 가리키도록 rawid 를 먼저 가져온다
					String homework_rawid = ((LinkedHashMap) das.select(null, "SELECT SEQ_USER_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null).get(0)).get("rawid").toString();

					LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
					temp.put("RAWID", homework_rawid);
					temp.put("CATEGORY_CD", CommonUtil.objectNull(resultMap.get("category_cd")));
					temp.put("SUB_CATEGORY_CD", CommonUtil.objectNull(resultMap.get("sub_category_cd")));
					temp.put("TITLE", CommonUtil.objectNull(resultMap.get("title")));
					temp.put("USER_RAWID", user_list[j].trim());
					temp.put("CONTENTS_RAWID", contents.get(i));
					temp.put("CREATE_DT+SYSDATE", null);
					temp.put("SUBJECT_DT", subject_dt);
					temp.put("DICTATION_LEVEL_CD", CommonUtil.objectNull(resultMap.get("dictation_level_cd")));
					temp.put("USER_TYPE", user_type);
					temp.put("TUTOR_RAWID", user_rawid);
					temp.put("DEL_YN", "N");
					temp.put("PROGRESS", "0");
					temp.put("CLASS_RAWID", class_rawid);
					temp.put("LC_STUDY_CD", lc_study_cd);
					temp.put("OPT_HOMEWORK", opt_homework);
					temp.put("CLASS_BOOK_LINK_MST_RAWID", CommonUtil.objectNull(resultMap.get("class_book_link_mst_rawid")));
					temp.put("CLASS_HOMEWORK_TRX_RAWID", class_homework_rawid);
					temp.put("CHECK_YN", "N");
					// Student rows are only collected here and inserted in one batch later, so no
					// student row is written until every content has passed the period check.
					batchMapList.add(temp);

					/* 에세이,회화 속성 일때 
					 * SP : 회화
					 * WT : 에세이 */
					if(study_type.equals("NT2SP") || study_type.equals("NT3SP") || study_type.equals("NTSP")
						|| study_type.equals("NT2WT") || study_type.equals("NT3WT") || study_type.equals("NTWT")) {
						// Names ending in SP become SPEECH with NTSP, the rest ESSAY with NTWT;
						// NT3SP gives SPEECH and NTSP.
						LinkedHashMap<String, String> essayMap = new LinkedHashMap<String, String>();
						essayMap.put("RAWID + SEQ_USER_ESSAY_TRX.NEXTVAL", "");
						essayMap.put("ACADEMY_RAWID", academy_rawid);
						essayMap.put("USER_HOMEWORK_RAWID", homework_rawid);
						essayMap.put("USER_RAWID", user_list[j].trim());
						essayMap.put("ESSAY_TYPE_CD", study_type.endsWith("SP") ? "SPEECH" : "ESSAY");
						essayMap.put("ESSAY_CD", study_type.endsWith("SP") ? "NTSP" : "NTWT");
						essayMap.put("SUBJECT_DT", subject_dt);
						essayMap.put("STATUS", "EDITING");
						essayMap.put("FIRST_RECORD_YN", "N");
						essayMap.put("SECOND_RECORD_YN", "N");
						essayMap.put("CORRECT_YN", "N");
						essayMap.put("TUTOR_TYPE", user_type);
						essayMap.put("TUTOR_RAWID", user_rawid);
						essayMap.put("CREATE_DT+SYSDATE", "");
						essayMap.put("DEL_YN", "N");
						essayBatchList.add(essayMap);
					}
				}
			}

			// 학습서 행을 먼저 넣어야 에세이 행이 가리킬 수 있다
			das.batchInsert(conn, "USER_HOMEWORK_TRX", batchMapList);
			das.batchInsert(conn, "USER_ESSAY_TRX", essayBatchList);

			// 4단계에서 고른 과제 노출기간은 클래스 설정으로 저장
			if(!homework_display_period.equals("")) {
				// A non-empty display period overwrites the class's setting in the same
				// transaction.
				LinkedHashMap<String, String> classMst = new LinkedHashMap<String, String>();
				LinkedList<String> whereList = new LinkedList<String>();
				classMst.put("HOMEWORK_DISPLAY_PERIOD", homework_display_period);
				whereList.add(class_rawid);
				das.update(conn, "CLASS_MST", classMst, "WHERE RAWID = ?", whereList);
			}

			das.commit(conn);
			// The count is set only after commit, so a rollback path never reports rows. It equals
			// contents times students, for example 2 × 5 = 10.
			iResult = batchMapList.size();
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
			iResult = 0;
		}

		return iResult;
	}

	/**
	 * 클래스 과제면 CLASS_HOMEWORK_TRX 와 그 학생 과제를, 아니면 학생 과제 하나를 고친다
	 */
	private void updateHomework(Connection conn, String class_homework_yn, String homework_rawid, LinkedHashMap<String, String> updateMap) throws Exception {
		// Relies on the das field and the conn that the calling method opened.
		LinkedList<String> dataList = new LinkedList<String>();
		dataList.add(homework_rawid);

		// Here the id is a CLASS_HOMEWORK_TRX id, and the class row and every student row pointing
		// to it through CLASS_HOMEWORK_TRX_RAWID get the same change.
		if(class_homework_yn.equals("Y")) {
			das.update(conn, "CLASS_HOMEWORK_TRX", updateMap, "WHERE RAWID = ?", dataList);
			das.update(conn, "USER_HOMEWORK_TRX", updateMap, "WHERE CLASS_HOMEWORK_TRX_RAWID = ?", dataList);
		} else {
			das.update(conn, "USER_HOMEWORK_TRX", updateMap, "WHERE RAWID = ?", dataList);
		}
	}

	/**
	 * "키^값" 쉼표 목록에서 키의 값, 없으면 defaultValue
	 */
	private String getStudyOption(String option_list, String key, String defaultValue) {
		String[] tempArr = CommonUtil.split(option_list, ",");
		for(int i = 0; i < tempArr.length; i++) {
			String[] subArr = CommonUtil.split(tempArr[i], "^");
			// Entries without exactly one '^' are skipped and the first matching key wins, so
			// 'NTWT^A1,NTSP^B2' with key NTSP gives B2.
			if(subArr.length == 2 && subArr[0].equals(key)) {
				return subArr[1];
			}
		}
		return defaultValue;
	}
}
