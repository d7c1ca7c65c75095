/*
 * Reads and writes class rows in CLASS_MST for an academy: filtered class lists (optionally by
 * tutor and by a request-driven search), a single class, a name-only list, and a duplicate-name
 * check, plus insert, two kinds of update, an archive copy into CLASS_DEL_TRX and a physical
 * delete. Each method builds SQL with ? placeholders and fills a LinkedList with bind values in
 * exactly the placeholder order. It then hands both to the inherited select or execute, and maps
 * rowsets to ClassMst through DASAssistant or DASAssistant2. insertClassMst takes RAWID from the
 * bean, which selectClassMstRawid supplies from a sequence. inertClassDelTrx must run before
 * deleteClassMst, because it copies from the live row.
 */
package com.garvetec.bizwork.academy.dao;

import com.garvetec.bizwork.academy.model.ClassMst;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.DASAssistant;
import com.garvetec.core.util.DASAssistant2;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

/* **********************************************************
 * ClassMst DAO
 * ***********************************************************/

public class ClassMstDAO extends ObjectDAO{
	
	/**
	 * 기본 생성자
	 */
	public ClassMstDAO(){}
	
	/**
	 * 생성자
	 * @param das : DAS
	 * @param conn : Database Connection
	 */
	public ClassMstDAO(DAS3 das, Connection conn){
		// Hands the DAS and connection to ObjectDAO; selectClassMstRawid later reads them back
		// through getDas() and the inherited conn.
		super(das, conn);
	}
	
	/*********************************
	 * 클래스시험 정보 조회
	 **********************************/
	public ArrayList<ClassMst> selectClassMst(int academyRawid, String classKindCd, String classTypeCd, HttpServletRequest req) throws Exception{
		
		// Both values come from the HTTP request, and the search below is skipped whenever
		// searchText ends up equal to the empty string.
		String searchKey  = CommonUtil.voidNull(req.getParameter("searchKey"));
		String searchText = CommonUtil.voidNull(req.getParameter("searchText"));	
		
		//파라미터
		LinkedList dataList = new LinkedList();
		// SQL
		String sql =  
				" SELECT DISTINCT " 
				+ " CM.RAWID, CM.CLASS_NAME, CM.ACADEMY_RAWID, CM.TUTOR_RAWID, TM.NAME TUTOR_NAME, "
				+ " CM.GRADE_CD, CD1.DESCRIPTION GRADE_NAME, CM.LC_STUDY_CD, CD2.NAME LC_STUDY_NAME, "
				+ " CM.DICTATION_LEVEL_CD, CD3.NAME DICTATION_LEVEL_NAME, CM.CLASS_KIND_CD, "
				+ " CM.CLASS_TYPE_CD, CM.CREATE_DT,"
				+ " (SELECT COUNT(USER_RAWID)  "
				+ " 	FROM CLASS_USER_LINK_MST "
				+ " 	WHERE CLASS_RAWID = CM.RAWID AND CLASS_KIND_CD = CM.CLASS_KIND_CD) CLASS_USER_COUNT, "
				+" CD1.CODE_ORDER,"
				+" LISTAGG(CU.NAME,',') WITHIN GROUP (ORDER BY ROWNUM) over(partition by CM.RAWID) USER_NAME,"
				+" CM.DESCRIPTION,(SELECT COUNT(*) FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = CM.RAWID)"
				+" BOOK_CNT"
				+ " FROM CLASS_MST CM INNER JOIN TUTOR_MST TM ON CM.TUTOR_RAWID = TM.RAWID"
				+ " INNER JOIN CODE_MST CD1 ON CM.GRADE_CD = CD1.CODE AND CD1.CATEGORY = 'GRADE_CD'" 
				+ " INNER JOIN CODE_MST CD2 ON CM.LC_STUDY_CD = CD2.CODE AND CD2.CATEGORY = 'LC_STUDY_CD'" 
				+ " INNER JOIN CODE_MST CD3 ON CM.DICTATION_LEVEL_CD = CD3.CODE AND CD3.CATEGORY = 'DICTATION_LEVEL_CD'" 
				+ " LEFT JOIN (SELECT CU.CLASS_RAWID, CU.CLASS_KIND_CD,UM.NAME,CU.USER_RAWID from CLASS_USER_LINK_MST CU, USER_MST UM "
				+ " WHERE CU.USER_RAWID=UM.RAWID) CU ON CU.CLASS_RAWID =  CM.RAWID AND CU.CLASS_KIND_CD = CM.CLASS_KIND_CD"
				+ " WHERE CM.ACADEMY_RAWID = ?"
				+ " AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = ? AND CM.CLASS_TYPE_CD = ? ";
		
		// 검색 컬럼명은 단순 식별자만 허용하고, 검색어는 바인드 변수로 전달
		boolean hasSearch = !searchText.equals("") && searchKey.matches("[A-Za-z0-9_.]+");
		// The column name is concatenated into the SQL, so only text made of letters, digits,
		// underscore and dot reaches it. For example "CM.CLASS_NAME" passes, while "CLASS_NAME OR
		// 1=1" fails, and then the search is dropped without any error.
		if(hasSearch) {

			// The preceding fragment ends with a space, so this clause needs none in front of it.
			sql += "AND " + searchKey +" LIKE ? ";
		}
		
		// Orders newest classes first, then by grade code order and class name.
		sql += 	"ORDER BY CM.CREATE_DT DESC, CD1.CODE_ORDER, CM.CLASS_NAME ";

		// Parameter
		dataList.add(academyRawid);
		// Bind order must mirror the placeholders: academy, kind, type, and the optional LIKE
		// value last because its clause is appended after them.
		dataList.add(classKindCd);
		dataList.add(classTypeCd);
		if(hasSearch) {
			// The trailing % makes the search a prefix match: "Kim" becomes "Kim%" and matches
			// "Kimberly" but not "Akim".
			dataList.add(searchText + "%");
		}
		
		// The LEFT JOIN yields one row per enrolled user, and LISTAGG as an analytic over CM.RAWID
		// puts the same comma list on every such row. DISTINCT collapses them: a class with three
		// students gives three identical rows that become one, and a class with none still gives
		// one row through the outer join.
		LinkedList rowset = select(sql,dataList);

		// Maps every returned row to a ClassMst, so an empty rowset maps to a list with no
		// entries.
		DASAssistant da = new DASAssistant(rowset);
		return da.getList(ClassMst.class);
	}
	
	
	/*********************************
	 * 클래스시험 정보 조회
	 **********************************/
	public ArrayList<ClassMst> selectClassMst(int academyRawid, String classKindCd, String classTypeCd, int tutorRawid, HttpServletRequest req) throws Exception{
		
		String searchKey  = CommonUtil.voidNull(req.getParameter("searchKey"));
		String searchText = CommonUtil.voidNull(req.getParameter("searchText"));	
		
		//파라미터
		LinkedList dataList = new LinkedList();
		// SQL
		String sql =  
				" SELECT " 
				+ " CM.RAWID, CM.CLASS_NAME, CM.ACADEMY_RAWID, CM.TUTOR_RAWID, TM.NAME TUTOR_NAME, "
				+ " CM.GRADE_CD, CD1.DESCRIPTION GRADE_NAME, CM.LC_STUDY_CD, CD2.NAME LC_STUDY_NAME, "
				+ " CM.DICTATION_LEVEL_CD, CD3.NAME DICTATION_LEVEL_NAME, CM.CLASS_KIND_CD, "
				+ " CM.CLASS_TYPE_CD, CM.CREATE_DT,"
				+ " (SELECT COUNT(USER_RAWID)  "
				+ " 	FROM CLASS_USER_LINK_MST "
				+ " 	WHERE CLASS_RAWID = CM.RAWID AND CLASS_KIND_CD = CM.CLASS_KIND_CD) CLASS_USER_COUNT, "
				+" CD1.CODE_ORDER"
				+ " FROM CLASS_MST CM INNER JOIN TUTOR_MST TM ON CM.TUTOR_RAWID = TM.RAWID"
				+ " INNER JOIN CODE_MST CD1 ON CM.GRADE_CD = CD1.CODE AND CD1.CATEGORY = 'GRADE_CD'" 
				+ " INNER JOIN CODE_MST CD2 ON CM.LC_STUDY_CD = CD2.CODE AND CD2.CATEGORY = 'LC_STUDY_CD'" 
				+ " INNER JOIN CODE_MST CD3 ON CM.DICTATION_LEVEL_CD = CD3.CODE AND CD3.CATEGORY = 'DICTATION_LEVEL_CD'" 
				+ " WHERE CM.ACADEMY_RAWID = ?"
				+ " AND CM.TUTOR_RAWID = ? "
				+ " AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = ? AND CM.CLASS_TYPE_CD = ? ";
		
		// 검색 컬럼명은 단순 식별자만 허용하고, 검색어는 바인드 변수로 전달
		boolean hasSearch = !searchText.equals("") && searchKey.matches("[A-Za-z0-9_.]+");
		if(hasSearch) {

			// Same column-name filter as the other overload, since searchKey is again concatenated
			// rather than bound.
			sql += "AND " + searchKey +" LIKE ? ";
		}
		
		// Unlike the overload without a tutor, this list has no CREATE_DT ordering; it sorts by
		// grade code order, then name.
		sql += 	"ORDER BY CD1.CODE_ORDER, CM.CLASS_NAME ";

		// Parameter
		dataList.add(academyRawid);
		// The tutor id is bound second because the TUTOR_RAWID placeholder follows ACADEMY_RAWID
		// in the WHERE clause.
		dataList.add(tutorRawid);
		dataList.add(classKindCd);
		dataList.add(classTypeCd);
		if(hasSearch) {
			dataList.add(searchText + "%");
		}
		
		LinkedList rowset = select(sql,dataList);

		DASAssistant da = new DASAssistant(rowset);
		return da.getList(ClassMst.class);
	}

	/*********************************
	 * 클래스 명 조회
	 **********************************/
	public ArrayList<ClassMst> selectClassMstName(int academyRawid, String classKindCd, String classTypeCd) throws Exception{

		//파라미터
		LinkedList dataList = new LinkedList();
		// SQL
		String sql =
				"SELECT RAWID, CLASS_NAME, ACADEMY_RAWID "
						+ "  FROM CLASS_MST "
						+ "WHERE ACADEMY_RAWID = ? AND DEL_YN = 'N' AND CLASS_KIND_CD = ? AND CLASS_TYPE_CD = ? ";

		// Parameter
		dataList.add(academyRawid);
		dataList.add(classKindCd);
		dataList.add(classTypeCd);

		// Returns only id, name and academy for live classes of the given kind and type, with no
		// ORDER BY, so row order is left to the database.
		LinkedList rowset = select(sql,dataList);

		DASAssistant da = new DASAssistant(rowset);
		return da.getList(ClassMst.class);
	}
	
	/*********************************
	 * 클래스시험 정보 등록
	 * @param bean : ClassMst 객체
	 **********************************/
	public boolean insertClassMst(ClassMst bean) throws Exception{
		LinkedList dataList = new LinkedList();
		String sql ="INSERT INTO CLASS_MST "
				 + " (RAWID, ACADEMY_RAWID, TUTOR_RAWID, GRADE_CD, CLASS_NAME, DESCRIPTION, USER_TYPE, CLASS_TYPE_CD, CLASS_KIND_CD, CREATE_DT, DEL_YN) "
				 + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE, 'N' )";

		// RAWID is not generated here; the caller must set it on the bean first, typically from
		// selectClassMstRawid.
		dataList.add(bean.getRawid());
		dataList.add(bean.getAcademyRawid());
		dataList.add(bean.getTutorRawid());
		dataList.add(bean.getGradeCd());
		dataList.add(bean.getClassName());
		dataList.add(bean.getDescription());
		dataList.add(bean.getUserType());
		dataList.add(bean.getClassTypeCd());
		dataList.add(bean.getClassKindCd());

		int iResult = execute(sql, dataList);

		// CREATE_DT and DEL_YN are fixed in the SQL. The result is true only when exactly one row
		// was inserted.
		return (iResult == 1);
	}
	
	/*********************************
	 * 클래스시험 정보 조회
	 * @param classRawid : CLASS_RAWID
	 **********************************/
	public ClassMst selectClassMst(int classRawid) throws Exception{
		
		//파라미터
		LinkedList dataList = new LinkedList();
		// SQL
		String sql =  
				" SELECT CM.RAWID, CM.TUTOR_RAWID, CM.GRADE_CD, CD.DESCRIPTION GRADE_NAME, CM.CLASS_NAME, CM.DESCRIPTION,"
				+ "CM.LC_STUDY_CD, CM.DICTATION_LEVEL_CD "
				+ " FROM CLASS_MST CM"
				+ " INNER JOIN CODE_MST CD ON CM.GRADE_CD = CD.CODE AND CATEGORY = 'GRADE_CD'"
				+ " WHERE CM.RAWID = ? ";

		// Parameter
		dataList.add(classRawid);
		
		// This lookup has no DEL_YN filter, so a class flagged as deleted is still returned. The
		// inner join to the GRADE_CD code drops a class whose grade code has no matching code row.
		LinkedList rowset = select(sql,dataList);

		// DASAssistant2 maps the rowset into a single ClassMst bean instead of a list.
		DASAssistant2<ClassMst> da = new DASAssistant2(rowset, ClassMst.class);
		return da.getBean();

	}
	
	/*********************************
	 * 클래스자원 기본정보 변경
	 * @param bean : ClassMst 객체 
	 *********************************/
	public boolean updateClassMst(ClassMst bean) throws Exception{
		
		//파라미터
		LinkedList dataList = new LinkedList();
		
		// SQL문
		String sql = "UPDATE CLASS_MST "
			+ " SET TUTOR_RAWID = ?, CLASS_NAME = ?, DESCRIPTION = ?, GRADE_CD = ?,"
			+ " UPDATED_BY = ?, USER_TYPE = ?, UPDATE_DT = SYSDATE"
			+ " WHERE RAWID = ? ";
		
		// Parameter
		dataList.add(bean.getTutorRawid());
		// LC_STUDY_CD and DICTATION_LEVEL_CD are not touched here; the three-argument overload
		// changes them.
		dataList.add(bean.getClassName());
		dataList.add(bean.getDescription());
		dataList.add(bean.getGradeCd());
		dataList.add(bean.getUpdatedBy());
		dataList.add(bean.getUserType());
		dataList.add(bean.getRawid());
		
		int iResult = execute(sql, dataList);
		
		// False when no row has this RAWID, since zero rows are updated.
		return (iResult == 1);

	}
	
	/*********************************
	 * 클래스학습 레벨 정보 변경
	 * @param classRawid : CLASS_RAWID
	 * @param lcStudyCd : LC_STUDY_CD
	 * @param dictationLevelCd : DICTATION_LEVEL_CD
	 *********************************/
	public boolean updateClassMst(int classRawid, String lcStudyCd, String dictationLevelCd) throws Exception{
		
		//파라미터
		LinkedList dataList = new LinkedList();
		
		// SQL문
		String sql = "UPDATE CLASS_MST "
			+ " SET LC_STUDY_CD = ?, DICTATION_LEVEL_CD = ? "
			+ " WHERE RAWID = ? ";
		
		// Parameter
		dataList.add(lcStudyCd);
		dataList.add(dictationLevelCd);
		// The id is bound last because the WHERE placeholder follows the two SET placeholders.
		dataList.add(classRawid);
		
		int iResult = execute(sql, dataList);
		
		return (iResult == 1);

	}
	
	/*********************************
	 * 클래스 정보 삭제 트랜젝션 저장
	 * @param classRawid : CLASS_RAWID
	 *********************************/
	public boolean inertClassDelTrx(int classRawid) throws Exception{
		
		//파라미터
		LinkedList dataList = new LinkedList();
		
		// SQL문
		String sql = "INSERT INTO CLASS_DEL_TRX "
			+ " (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, DESCRIPTION, PRODUCT_RAWID, LC_STUDY_CD, DICTATION_LEVEL_CD, CREATE_DT, "
			+ "     GRADE_CD, UPDATED_BY, USER_TYPE, UPDATE_DT, WORD_RATE_CD, OH_CODE, DEL_YN, CLASS_TYPE_CD, DEL_DT, CLASS_KIND_CD, EXPIRE_DT, INFO_CURRI_PERIOD, HOMEWORK_DISPLAY_PERIOD)"
			+ " SELECT "
			+ " RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, DESCRIPTION, PRODUCT_RAWID, LC_STUDY_CD, DICTATION_LEVEL_CD, CREATE_DT, "
			+ " GRADE_CD, UPDATED_BY, USER_TYPE, UPDATE_DT, WORD_RATE_CD, OH_CODE, 'Y', CLASS_TYPE_CD, SYSDATE, CLASS_KIND_CD, EXPIRE_DT, INFO_CURRI_PERIOD, HOMEWORK_DISPLAY_PERIOD "
			+ " FROM CLASS_MST"
			+ " WHERE RAWID = ? ";
		
		// Parameter
		dataList.add(classRawid);
		
		// Copies the live row into the archive table with DEL_YN forced to 'Y' and DEL_DT set to
		// the current time. It returns false if no CLASS_MST row had this id, so it must precede
		// the delete.
		int iResult = execute(sql, dataList);
		
		return (iResult == 1);
	}
	
	
	
	/*********************************
	 * 클래스자원 정보삭제
	 * @param classRawid : CLASS_RAWID
	 *********************************/
	public boolean deleteClassMst(int classRawid) throws Exception{
		
		//파라미터
		LinkedList dataList = new LinkedList();
		
		// SQL문
		String sql = "DELETE CLASS_MST "
				+ " WHERE RAWID = ? ";
		
		// Parameter
		dataList.add(classRawid);
		
		// Physically removes the row rather than setting DEL_YN. Reads that filter on DEL_YN = 'N'
		// and the unfiltered single-row lookup both stop finding it afterward.
		int iResult = execute(sql, dataList);
		
		return (iResult == 1);

	}

	
	/*********************************
	 * 클래스시험 정보등록 쿼리를 위한 시퀀스 조회
	 * @return long : SEQUENCE 값 
	 *********************************/
	public long selectClassMstRawid() throws Exception {
		
		// Takes the next value of CLASS_MST_SEQ on this DAO's connection, for use as the new
		// RAWID.
		return getDas().getSequence_Nextval(conn, "CLASS_MST_SEQ");
		
	}
	
	/*********************************
	 * 클래스 명 중복여부 확인
	 * @param academyRawid : ACADEMY_RAWID
	 * @param classRawid : CLASS_RAWID
	 * @param className : CLASS_NAME
	 * @return boolean : TRUE - 중복됨, FALSE - 중복되지 않음
	 *********************************/
	
	public boolean selectClassMstCheckClassName(int academyRawid, int classRawid, String className) throws Exception {
		
		//파라미터
		LinkedList dataList = new LinkedList();
		
		//SQL
		String sql = "SELECT RAWID "
			+ " FROM CLASS_MST"
			+ " WHERE ACADEMY_RAWID = ? AND CLASS_NAME = ? AND DEL_YN = 'N' AND RAWID <> ? ";
		
		// Parameter
		dataList.add(academyRawid);
		// Bind order is academy, name, then the excluded id, matching the three placeholders.
		dataList.add(className);
		// RAWID <> ? keeps the class being edited out of the check, so saving a class under its
		// own unchanged name is not reported as a duplicate.
		dataList.add(classRawid);
		
		LinkedList rowset = select(sql,dataList);

		// True when at least one other live class in the academy already has this exact name.
		return !(rowset.isEmpty());
	}
	
	
	/*********************************
	 * 학원 클래스 정보 조회
	 * @param academyRawid : ACADEMY_RAWID
	 * @param classKind : CLASS_KIND_CD
	 * @return ArrayList<ClassMst> 객체
	 **********************************/
	public ArrayList<ClassMst> selectClassMst(int academyRawid, String classKind) throws Exception{
		
		//파라미터
		LinkedList dataList = new LinkedList();
		// SQL
		String sql =  
				" SELECT RAWID, CLASS_NAME,  GRADE_CD, CLASS_KIND_CD, CLASS_TYPE_CD, CREATE_DT"
				+ " FROM CLASS_MST"
				+ " WHERE ACADEMY_RAWID = ?"
				+ " AND DEL_YN = 'N' AND CLASS_KIND_CD = ? "
				+ " ORDER BY CLASS_NAME ";

		// Parameter
		dataList.add(academyRawid);
		// Unlike the other list queries, this one does not filter by CLASS_TYPE_CD, so all live
		// classes of the kind are returned, sorted by name.
		dataList.add(classKind);
		
		LinkedList rowset = select(sql,dataList);

		DASAssistant da = new DASAssistant(rowset);
		return da.getList(ClassMst.class);
	}
}
