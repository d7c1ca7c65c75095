package com.garvetec.bizwork.WebIntro.DAO;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * DAO for the student homework list on the web intro page.
 */
public class NewWebIntroDAO extends ObjectDAO {
	
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Returns the user's unfinished homework rows for the tool each study group is set to use.
	 * Optional start_dt/end_dt request parameters limit the subject date range.
	 */
	public LinkedList<Object> getUserHomeworkList(String academy_rawid, String user_rawid, HttpServletRequest req, String mod) {
		LinkedList<Object> rowset = new LinkedList<>();
		LinkedList<Object> dataList = new LinkedList<>();
		String start_dt = CommonUtil.voidNull(req.getParameter("start_dt"));
		String end_dt = CommonUtil.voidNull(req.getParameter("end_dt"));
		
		// mod must not be null. "all" discards any requested dates, so the ? range below is
		// skipped and a fixed window of 14 days either side of today is used instead.
		if(mod.equals("all")) {
			start_dt = "";
			end_dt = "";
		}
		
		String isEnd = "D"; // 학습중 공부만 리스팅 함
		AppConfig appconfig = AppConfig.getInstance();
		String nr_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nr_study_type"));
		String nl_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nl_study_type"));
		
		HttpSession session = req.getSession();
		String nr_use = CommonUtil.objectNull(session.getAttribute("nr_use"));
		String nl_use = CommonUtil.objectNull(session.getAttribute("nl_use"));
		String mid_nr_use = CommonUtil.objectNull(session.getAttribute("mid_nr_use"));
		String mid_nl_use = CommonUtil.objectNull(session.getAttribute("mid_nl_use"));
		
		String nrNewTool = this.getUseNewTool(academy_rawid, nr_use);
		String nlNewTool = this.getUseNewTool(academy_rawid, nl_use);
		String midNrNewTool = this.getUseNewTool(academy_rawid, mid_nr_use); // 중학교
		String midNlNewTool = this.getUseNewTool(academy_rawid, mid_nl_use); // 중학교
		
		// 새 도구를 사용하는 학습 유형/카테고리 목록 (쉼표 구분)
		String study_type = "";
		String category_cd = "";
		
		// Either the elementary or the middle-school flag is enough to add a group's study types
		// and categories. When both groups apply, the lists are joined with a comma, e.g. "A,B"
		// and "C" become "A,B,C".
		if(nrNewTool.equals("Y") || midNrNewTool.equals("Y")) {
			study_type = appconfig.getKeyValue("nr_study_type");
			category_cd = appconfig.getKeyValue("nr_category_cd");
		}
		
		if(nlNewTool.equals("Y") || midNlNewTool.equals("Y")) {
			if(study_type.length() > 0) {
				study_type += ",";
			}
			study_type = study_type.concat(appconfig.getKeyValue("nl_study_type"));
			
			if(category_cd.length() > 0) {
				category_cd += ",";
			}
			category_cd = category_cd.concat(appconfig.getKeyValue("nl_category_cd"));
		}

		String sql = "";
		sql += "SELECT * \n";
		sql += "FROM ( \n";
		sql += "    SELECT  /* GarveTec.Data.Query.Homework.GetHomeworkListQuery_Aca */ \n";
		sql += "	 ROW_NUMBER() OVER (PARTITION BY '' ORDER BY UH.SUBJECT_DT, UH.PROGRESS DESC, BOOK_NAME, UNIT_ORDER, CT.TITLE) RN, "
				+ "    TO_CHAR (uh.rawid) rawid, TO_CHAR (wt.rawid) write_rawid, TO_CHAR (uh.contents_rawid) contents_rawid, \n";
		sql += "    TO_CHAR (st.rawid) user_study_rawid, TO_CHAR (uh.create_dt, 'YYYY-MM-DD') create_dt, TO_CHAR (uh.subject_dt, 'YYYY-MM-DD') subject_dt, \n";
		sql += "    CASE \n";
		sql += "        WHEN sm.study_cd = 'NT' \n";
		sql += "        THEN DECODE (ct.study_type, 'NTWT', 'NEAT(Writing)', 'NT2WT', 'NEAT(Writing)', 'NT3WT', 'NEAT(Writing)',  \n";
		sql += "                                'NTSP', 'NEAT(Speaking)', 'NT2SP', 'NEAT(Speaking)', 'NT3SP', 'NEAT(Speaking)', cd.name) \n";
		sql += "        ELSE cd.name \n";
		sql += "    END study_name, sm.series_name, bm.book_name, ct.title, \n";
		sql += "    NVL(UH.QUIZ_MARK, NVL(ST.QUIZ_MARK,0)) QUIZ_MARK, \n";
		// Homework without a writing row reports its own status, or '-' when none is set. Writing
		// rows are mapped from their writing and check flags.
		sql += "    DECODE (wt.rawid, NULL, DECODE (uh.status, NULL, '-', uh.status), \n";
		sql += "        CASE \n";
		sql += "            WHEN wt.writing_yn = 'N' \n";
		sql += "            THEN 'EDITING' \n";
		sql += "            WHEN wt.writing_yn = 'Y' AND (wt.writing_check_cd IS NULL OR wt.writing_check_cd != '2E') \n";
		sql += "            THEN 'SUBMITTED' \n";
		sql += "            WHEN wt.writing_yn = 'Y' AND wt.writing_check_cd = '2E' AND wt.rewriting_yn = 'N' \n";
		sql += "            THEN 'FINALEDITING' \n";
		sql += "            ELSE 'COMPLETE' \n";
		sql += "        END) wt_status, \n";
		sql += "    DECODE (wt.rawid, NULL, DECODE ( uh.status, NULL, '-', \n";
		sql += "        CASE \n";
		sql += "            WHEN    uh.status = 'SUBMITTED' \n";
		sql += "                OR uh.status = 'SUBMIT' \n";
		sql += "                OR uh.status = 'FINALEDITING' \n";
		sql += "                OR uh.status = 'CONFIRM' \n";
		sql += "                OR uh.status = 'END' \n";
		sql += "            THEN '제출완료' \n";
		sql += "            WHEN uh.status = 'EDITING' \n";
		sql += "            THEN '작성중' \n";
		sql += "            ELSE '-' \n";
		sql += "        END), \n";
		sql += "        CASE \n";
		sql += "            WHEN wt.writing IS NOT NULL AND wt.writing_yn = 'N' \n";
		sql += "            THEN'작성중' \n";
		sql += "            WHEN wt.writing_yn = 'Y' \n";
		sql += "            THEN '제출완료' \n";
		sql += "            ELSE'-' \n";
		sql += "        END) wt_status_str, \n";
		sql += "    TO_CHAR (NVL (uh.progress, 0)) || ' %' progress, \n";
		sql += "    NVL (uh.check_yn, 'X') check_yn, \n";
		sql += "    DECODE (uh.check_cd,  'P', 'Pass',  'F', 'Fail',  '-') \n";
		sql += "    check_cd, \n";
		// <, > and & are replaced with ## markers that contain none of these characters, so each
		// character is substituted only once.
		sql += "    REPLACE ( REPLACE (REPLACE (cm.class_name, '<', '##lt;##'),'>','##gt;##'),'&', '##amp;##') class_name, \n";
		sql += "    TO_CHAR (cm.rawid) class_rawid, sm.company_cd, sm.series_cd, sm.study_cd, sm.level_cd1, sm.level_cd2, \n";
		// Whole days elapsed since the subject date; the value is negative for future dates.
		sql += "    sm.skin_type_cd, NVL (uh.word_yn, 'N') word_yn, uh.dictation_level_cd, TO_CHAR (TRUNC (SYSDATE - uh.subject_dt)) today, \n";
		sql += "    NVL (bm.sm_level_cd, 5) sm_level_cd, DECODE (dv.use_yn, NULL, 'Y', dv.use_yn) dvd_use_yn, uh.word_rate_cd, \n";
		sql += "    DECODE (wt.rawid, NULL, 'H', 'B') homework_flag, sm.division_cd, uh.lc_study_cd, uh.dictation_method_cd, \n";
		sql += "    TO_CHAR (uh.dictation_rate) dictation_rate, TO_CHAR (uh.dictation_repeat_cnt) dictation_repeat_cnt, TO_CHAR (uh.dictation_hint_cnt) dictation_hint_cnt, \n";
		sql += "    uh.composition_method_cd, TO_CHAR (uh.composition_rate) composition_rate, TO_CHAR (uh.composition_repeat_cnt) composition_repeat_cnt, \n";
		sql += "    TO_CHAR (uh.composition_hint_cnt) composition_hint_cnt, TO_CHAR (uh.translation_rate) translation_rate,  \n";
		sql += "    TO_CHAR (uh.translation_repeat_cnt) translation_repeat_cnt, TO_CHAR (uh.translation_hint_cnt) translation_hint_cnt, \n";
		sql += "    TO_CHAR (uh.translation_textlength_rate) translation_textlength_rate, uh.speaking_method_cd, \n";
		sql += "    TO_CHAR (uh.speaking_rate) speaking_rate, TO_CHAR (uh.speaking_repeat_cnt) speaking_repeat_cnt, \n";
		sql += "    TO_CHAR (uh.speaking_hint_cnt) speaking_hint_cnt, uh.speaking_dictation_yn, \n";
		sql += "    DECODE (ct.study_type, 'EV', '본문동영상', 'SV', '기출동영상', NULL) status, \n";
		sql += "    DECODE (wt.rawid, NULL, DECODE (uh.status, NULL, '-', uh.essay_type_cd), 'ESSAY') essay_type_cd, \n";
		sql += "    ct.unit_order, UH.LC_QUIZVIEW_YN, NVL (UH.LISTENING_SPECIFIC_BLANK_YN, 'N') LISTENING_SPECIFIC_BLANK_YN, \n";
		sql += "    DECODE (WT.RAWID, NULL, DECODE (UH.STATUS, NULL, '', 'TP'), 'GL') ESSAY_CATEGORY, \n";
		sql += "    wt.writing_type_cd, ST.RECORD_SERVER_IP  \n";
		sql += "    ,REPLACE ( REPLACE (REPLACE (UH.OPT_HOMEWORK, '<', '##lt;##'), '>', '##gt;##'), '&', '##amp;##') OPT_HOMEWORK, \n";
		sql += "	 UH.STUDY_TYPE ,SM.CATEGORY_CD, substr(bm.cw_level_cd,2) level_Integer_value \n";
		// 기존 도구 대상이면 'OLDTOOL', 아래 WHERE 에서 TOOL IS NULL 인 것만 조회
		sql += "    ,CASE WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nr_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'ELE' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NR.CREATE_DT AND UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nl_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'ELE' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NL.CREATE_DT AND UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nr_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'MID' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNR.CREATE_DT AND  UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nl_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'MID' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNL.CREATE_DT  AND  UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n";
		// Homework that has not been started is tagged old tool unless OPT_HOMEWORK contains
		// 'TEMPLETE'. Started homework is tagged only when the study row has no STUDY_METHOD_CD.
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nr_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'ELE' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NR.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nl_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'ELE' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NL.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nr_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'MID' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNR.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nl_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'MID' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNL.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n";
		// Rows whose study type and category are both outside the new-tool lists built above are
		// also tagged 'OLDTOOL'.
		sql += "          WHEN CT.STUDY_TYPE NOT IN (" + CommonUtil.getCommaList(study_type.split(",")) + ") AND CT.CATEGORY_CD NOT IN (" + CommonUtil.getCommaList(category_cd.split(",")) + ") THEN 'OLDTOOL' \n";
		sql += "    END TOOL, LGM.LEVEL_GROUP_CD, kdesc \n";
		sql += "    FROM USER_MST UM \n";
		sql += "    INNER JOIN ( \n";
		sql += "        SELECT ET.STATUS, ET.ESSAY_TYPE_CD, CM2.STUDY_TYPE, UH.* ,uh.quiz_mark uh_quiz_mark, cm2.kdesc \n";
		sql += "        FROM USER_HOMEWORK_TRX UH \n";
		sql += "        INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n";
		sql += "		 INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n";
		sql += "        LEFT OUTER JOIN USER_ESSAY_TRX ET ON ET.USER_HOMEWORK_RAWID = UH.RAWID \n";
		sql += "        WHERE UH.USER_RAWID = ? AND UH.DEL_YN = 'N' \n";
		// The BETWEEN markers are added only when both dates are present, and the matching values
		// are added to dataList under the same condition.
		if(!start_dt.equals("") && !end_dt.equals("")) {
			sql += "        AND UH.SUBJECT_DT BETWEEN ? AND ?  \n";
		}
		if(mod.equals("all")) {
			sql += "        AND UH.SUBJECT_DT BETWEEN TO_CHAR(SYSDATE-14,'YYYY-MM-DD') AND TO_CHAR(SYSDATE+14,'YYYY-MM-DD')  \n";
		}
		sql += "    ) UH ON UH.USER_RAWID = UM.RAWID \n";
		sql += "    LEFT OUTER JOIN USER_STUDY_TRX ST  \n";
		sql += "        ON UH.RAWID = ST.USER_HOMEWORK_RAWID AND ST.USER_RAWID = UM.RAWID \n";
		if(!start_dt.equals("") && !end_dt.equals("")) {
			// With an explicit range, a study record is joined only if it started on the same day
			// as the homework.
			sql += "        AND TO_CHAR(ST.START_DT, 'YYYY-MM-DD') = TO_CHAR(UH.START_DT, 'YYYY-MM-DD')  \n";
		}
		if(mod.equals("all")) {
			sql += "        AND ST.START_DT BETWEEN TO_CHAR(SYSDATE-14,'YYYY-MM-DD') AND TO_CHAR(SYSDATE+14,'YYYY-MM-DD') \n";
		}
		sql += "    LEFT OUTER JOIN WRITING_USER_TRX WT  \n";
		sql += "        ON UM.RAWID = WT.USER_RAWID \n";
		sql += "        AND WT.USER_HOMEWORK_RAWID = UH.RAWID \n";
		sql += "        AND WT.DEL_YN = 'N' \n";
		sql += "    INNER JOIN ( \n";
		sql += "        SELECT rawid, category_cd, sub_category_cd, unit_level, study_type, title, unit_order, del_yn \n";
		sql += "        FROM contents_mst \n";
		// NEAT speaking contents are kept even when marked deleted. All other contents must have
		// del_yn = 'N'.
		sql += "        WHERE study_type IN ('NT2SP', 'NT3SP', 'NTSP') OR (study_type NOT IN ('NT2SP', 'NT3SP', 'NTSP') AND del_yn = 'N') \n";
		sql += "    ) CT ON UH.CONTENTS_RAWID = CT.RAWID \n";
		sql += "    INNER JOIN BOOK_MST BM ON CT.CATEGORY_CD = BM.COMPANY_CD \n";
		sql += "        AND CT.SUB_CATEGORY_CD = BM.SERIES_CD AND CT.UNIT_LEVEL = BM.BOOK_CD \n";
		sql += " LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD \n";
		sql += "    INNER JOIN SERIES_MST SM ON CT.CATEGORY_CD = SM.COMPANY_CD \n";
		sql += "        AND SM.DEL_YN = 'N' AND CT.SUB_CATEGORY_CD = SM.SERIES_CD \n";
		sql += "        AND SM.STUDY_CD <> 'SH' \n";
		sql += "    INNER JOIN CODE_MST CD ON CD.CODE = SM.STUDY_CD AND CD.CATEGORY = 'STUDY_CD' \n";
		sql += "    INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID AND CM.DEL_YN = 'N' \n";
		sql += "    INNER JOIN (   \n";
		sql += "        SELECT CBM.BOOK_RAWID, CLM.USER_RAWID \n";
		sql += "        FROM    CLASS_USER_LINK_MST CLM \n";
		sql += "        INNER JOIN CLASS_BOOK_LINK_MST CBM \n";
		sql += "            ON CBM.ACADEMY_RAWID = ? \n";
		sql += "            AND CBM.CLASS_RAWID = CLM.CLASS_RAWID \n";
		sql += "            AND SYSDATE BETWEEN CBM.START_DT \n";
		// The end date is cut to its day and one day is added, so a link stays active through the
		// whole of its last day.
		sql += "            AND TO_DATE ( TO_CHAR ( CBM.END_DT, 'yyyy-mm-dd')) + 1 \n";
		sql += "        WHERE CLM.USER_RAWID = ? \n";
		// Grouping removes duplicates when the same book reaches the user through several classes;
		// without it each homework row would repeat.
		sql += "        GROUP BY CBM.BOOK_RAWID, CLM.USER_RAWID \n";
		sql += "    ) CBM \n";
		sql += "        ON CBM.BOOK_RAWID = BM.RAWID AND CBM.USER_RAWID = UM.RAWID \n";
		sql += "    LEFT OUTER JOIN ( \n";
		sql += "        SELECT 'BE' COMPANY_CD, SUM (BUY_NUM) BUY_COUNT, \n";
		sql += "        CASE \n";
		// The aggregate always returns one row. With no paid purchases this month the SUM is null
		// and USE_YN is 'N', so BE series then show dvd_use_yn 'N', while other companies fall
		// back to 'Y'.
		sql += "            WHEN SUM (BUY_NUM) >= 3 THEN 'Y' \n";
		sql += "            ELSE 'N' \n";
		sql += "        END AS USE_YN \n";
		sql += "        FROM BE_DVD_TRX BD \n";
		sql += "        WHERE ACADEMY_RAWID = ? AND APPLY_MONTH = TO_CHAR (SYSDATE, 'yyyymm') \n";
		sql += "        AND PAY_YN = 'Y' \n";
		sql += "    ) DV \n";
		sql += "        ON DV.COMPANY_CD = SM.COMPANY_CD \n";
		sql += "   LEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = ? AND NR.CATEGORY='NEWLEARNING' \n";
		sql += "   LEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = ? AND NL.CATEGORY='NEWLISTENING' \n";
		sql += "   LEFT JOIN ACADEMY_TEST_MST MIDNR ON MIDNR.ACADEMY_RAWID = ? AND MIDNR.CATEGORY='NEWLEARNINGMID' \n";
		sql += "   LEFT JOIN ACADEMY_TEST_MST MIDNL ON MIDNL.ACADEMY_RAWID = ? AND MIDNL.CATEGORY='NEWLISTENINGMID' \n";
		sql += "    WHERE UM.RAWID = ? \n";
		sql += ") \n";
		sql += "WHERE ( \n";
		sql += "    CASE \n";
		sql += "        WHEN  \n";
		sql += "            ((ESSAY_CATEGORY = 'GL' AND WT_STATUS IN ('SUBMITTED', 'FINALEDITING', 'COMPLETE')) \n";
		// PROGRESS is compared as text, so '100 %' has to match the format built in the select
		// list exactly. A row counts as finished ('F') only at full progress with either no
		// writing row, a topic essay, or a writing that has been submitted or beyond. Binding
		// isEnd 'D' keeps every other row.
		sql += "            OR (ESSAY_CATEGORY = 'TP') OR wt_status = '-') AND PROGRESS = '100 %' \n";
		sql += "        THEN 'F' \n";
		sql += "        ELSE 'D' \n";
		sql += "    END \n";
		// TOOL IS NULL drops every row that the CASE above tagged 'OLDTOOL', so only homework for
		// the tool the academy uses is listed.
		sql += ") = ? AND TOOL IS NULL \n";
		sql += "ORDER BY SUBJECT_DT, PROGRESS DESC, BOOK_NAME, UNIT_ORDER, TITLE \n";		

		// Values are bound to the ? markers in the order they appear in the SQL, so this list must
		// follow the same order: user (homework filter), then the optional start/end pair, then
		// academy and user (class-book links), then academy five times (DVD purchases and the four
		// ACADEMY_TEST_MST joins), then user again, then isEnd. Adding or moving a ? means moving
		// its value here too.
		dataList.add(user_rawid);
		if(!start_dt.equals("") && !end_dt.equals("")) {
			dataList.add(start_dt);
			dataList.add(end_dt);
		}
		dataList.add(academy_rawid);
		dataList.add(user_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(user_rawid);
		dataList.add(isEnd);
		
		// On a database error the failure is only logged and an empty list is returned, so callers
		// see the same result as for no homework.
		try {
			rowset = select(sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
}
