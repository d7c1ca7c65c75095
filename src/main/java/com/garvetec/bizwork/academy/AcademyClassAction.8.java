package com.garvetec.bizwork.academy;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;
import com.garvetec.core.control.Command;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.Exception_Error_Print;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class AcademyClassAction extends ObjectDAO implements Command
{
  String err_file = "com.mit.smeng.academy.AcademyClassAction.java";
  String returnURL = "";

  public boolean deleteClass(DAS2 das, HttpServletRequest req, int academy_rawid, String rawid, String user_type)
  {
    boolean returnValue = true;

    String sql = "";
    String class_rawid = req.getParameter("class_rawid");

    ArrayList<String> columnMap = new ArrayList<String>();
    IHashMap columnMapI = new IHashMap();

    try
    {
      class_rawid = toNumber(class_rawid);
      rawid = toNumber(rawid);
      user_type = escapeLiteral(user_type);

      // CLASS_DEL_TRX
      sql = "INSERT INTO CLASS_DEL_TRX " +
            "(RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, DESCRIPTION, PRODUCT_RAWID, LC_STUDY_CD, DICTATION_LEVEL_CD,  " +
            "        CREATE_DT, GRADE_CD, UPDATED_BY, USER_TYPE, UPDATE_DT, WORD_RATE_CD, OH_CODE, DEL_YN, CLASS_TYPE_CD, DEL_DT, " +
            "\t\t  EXPIRE_DT, CLASS_KIND_CD, INFO_CURRI_PERIOD, HOMEWORK_DISPLAY_PERIOD, STUDY_OPTION ) " +
            "SELECT " +
            "  RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, DESCRIPTION, PRODUCT_RAWID, LC_STUDY_CD, DICTATION_LEVEL_CD,  " +
            "        CREATE_DT, GRADE_CD, UPDATED_BY, USER_TYPE, UPDATE_DT, WORD_RATE_CD, OH_CODE, DEL_YN, CLASS_TYPE_CD, SYSDATE, " +
            "\t\t  EXPIRE_DT, CLASS_KIND_CD, INFO_CURRI_PERIOD, HOMEWORK_DISPLAY_PERIOD, STUDY_OPTION   " +
            "FROM " +
            "  CLASS_MST " +
            "WHERE " +
            "  RAWID =  " + class_rawid ;
      das.execute("insertDelTrx", sql, columnMap);

      // CLASS_USER_LINK_TRX
      sql = "INSERT INTO CLASS_USER_LINK_TRX " +
            "(RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
            "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, " + rawid + ", '" + user_type + "', 'D', '' " +
            "FROM " +
            "CLASS_USER_LINK_TRX " +
            "WHERE USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + class_rawid + ")";
      das.execute("insertTrxDel", sql, columnMap);

      // CLASS_USER_LINK_MST
      sql = "DELETE FROM CLASS_USER_LINK_MST " +
            "WHERE CLASS_RAWID = " + class_rawid;
            
      das.execute("delMst", sql, columnMap);

      // CLASS_MST
      sql = "DELETE FROM CLASS_MST " +
            "WHERE RAWID =" + class_rawid;
      das.execute("delclass", sql, columnMap);

      // CLASS_SERIES_MST
      sql = "DELETE FROM CLASS_SERIES_MST " +
            "WHERE CLASS_RAWID = " + class_rawid;
      das.execute("delClassSeriesMst", sql, columnMap);

      // USER_HOMEWORK_TRX
      sql = "select rawid from user_homework_trx " +
            "where class_rawid = " + class_rawid + " " +
            "and del_yn = 'N' and progress != 100 and subject_dt > sysdate-32";

      das.select("selhomework", sql, columnMapI);

     if(das.next("selhomework")){
			sql = "update user_homework_trx set del_yn = 'Y' " +
				  "where class_rawid = " + class_rawid + " " +
				  "and del_yn = 'N' and progress != 100 and subject_dt > sysdate-32";

			das.execute("updateDelYN", sql, columnMap);
      }
      

      // CLASS_BOOK_LINK_MST
      sql = "DELETE FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = "+class_rawid;
      columnMap.clear();
      das.execute("deleteClassBookLink", sql, columnMap);

      sql = "INSERT INTO USER_BOOK_LINK_HST \n"+
      "SELECT SEQ_USER_BOOK_LINK_HST.NEXTVAL, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT, \n"+
      "SYSDATE, CREATE_BY, USER_TYPE_CD, 'D' FROM USER_BOOK_LINK_MST \n"+
      "WHERE CLASS_RAWID = "+class_rawid;

      das.execute("insertUserBookLinkTrx", sql, columnMap);

      sql = "DELETE FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = "+class_rawid;
      das.execute("deleteUserBookLinkMst", sql, columnMap);
    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, this.getClass().getName(), "deleteClass");
      returnValue = false;
    }
    

    return returnValue;

  }

  public boolean write(DAS2 das, HttpServletRequest req, int academy_rawid, String rawid, String user_type, HashMap<String, ArrayList<String>> studyMadeLog)
  {
    String add_rawid = req.getParameter("add_rawid").trim();
    String series_rawid = req.getParameter("series_rawid").trim();
    String tutor_rawid = req.getParameter("tutor_rawid");
    String class_name = req.getParameter("class_name");
    String description = req.getParameter("description");
    String lc_study_cd = req.getParameter("lc_study_cd");
    String grade_cd = req.getParameter("gradeList");
    String multiClass = req.getParameter("multiClass");

    String sql = "";
    int max_class_rawid = 0;
    DBRecord row = null;
    IHashMap columnData = new IHashMap();
    description = description.trim().replaceAll("\n", "");
    ArrayList<String> tempColumn = new ArrayList<String>();
    sql = "SELECT COUNT(rawid) cnt " +
          "FROM class_mst " +
          "WHERE academy_rawid = :academy_rawid " +
          "AND class_name = :class_name " +
          "and del_yn = 'N' AND CLASS_KIND_CD = 'NC' ";
    columnData.put("academy_rawid", academy_rawid);
    columnData.put("class_name", class_name);
    try
    {
      das.select("dup_chk", sql, columnData);
      das.next("dup_chk");
      row = das.getRecord("dup_chk");
      if (row.getInt("CNT") != 0)
      {
        req.setAttribute("ERROR_MSG", "이미 등록된 학급 이름이 있습니다.");
        return false;
      }

      columnData.clear();

      add_rawid = toNumberList(add_rawid);
      series_rawid = toNumberList(series_rawid);
      rawid = toNumber(rawid);
      user_type = escapeLiteral(user_type);
      lc_study_cd = escapeLiteral(lc_study_cd);
      grade_cd = escapeLiteral(grade_cd);

      sql = "INSERT INTO class_mst (rawid, academy_rawid, tutor_rawid, class_name, description, del_yn, product_rawid, " +
            "dictation_level_cd, lc_study_cd, grade_cd, updated_by, user_type, update_dt, CLASS_KIND_CD) " +
            "VALUES (CLASS_MST_SEQ.nextval, " + academy_rawid + ", " + Integer.parseInt(tutor_rawid) + ", " +
            "'" + class_name.replaceAll("'", "''") + "', '" + description.replaceAll("'", "''") + "', 'N', '', '', " +
            "'" + lc_study_cd + "', " +
            "'" + grade_cd + "', " +
            rawid + ", '" + user_type + "', sysdate, 'NC')";


      das.execute("class_insert", sql, tempColumn);
      sql = "SELECT MAX(rawid) rawid " +
            "FROM class_mst " +
            "WHERE academy_rawid = " + academy_rawid +
            " AND class_name = '" + class_name.replaceAll("'", "''") + "'";
      das.select("class_rawid", sql, columnData);
      das.next("class_rawid");
      row = das.getRecord("class_rawid");
      max_class_rawid = row.getInt("RAWID");

      returnURL = req.getParameter("returnURL")+"&homework_chk="+max_class_rawid;

      tempColumn.clear();
      if(multiClass.equals("N")){
        // class_user_link_trx 에 삭제한 내역 인서트
        sql = "INSERT INTO CLASS_USER_LINK_TRX " +
            "(RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
            "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, " + rawid + ", '" + user_type + "', 'D', '' " +
            "FROM " +
            "CLASS_USER_LINK_MST " +
            "WHERE USER_RAWID IN (" + add_rawid +")";

        das.execute("insertTrxDel", sql, tempColumn);

        // class_user_link_mst 에서 실제 삭제 부분
        sql = "DELETE FROM CLASS_USER_LINK_MST " +
            "WHERE USER_RAWID IN (" + add_rawid + ")";

        das.execute("delMst", sql, tempColumn);
      }

      sql = "INSERT INTO CLASS_USER_LINK_TRX " +
            "(RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)" +
            "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, " + max_class_rawid + ", RAWID, " +
            "SYSDATE, " + rawid + ", '" + user_type + "', 'C', '' " +
            "FROM USER_MST " +
            "WHERE RAWID IN (" + add_rawid + ")";

      das.execute("insertTrxCreate", sql, tempColumn);

      sql = "INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, OH_CODE)" +
            "SELECT SEQ_CLASS_USER_LINK_MST.NEXTVAL, " + max_class_rawid + ", RAWID, " +
            "SYSDATE, '' " +
            "FROM USER_MST " +
            "WHERE RAWID IN (" + add_rawid + ")";

      das.execute("insertMST", sql, tempColumn);

      sql = "INSERT /* use:web; location:"+this.getClass().getName()+" */ INTO class_series_mst (rawid, academy_rawid, class_rawid, " +
            "create_dt, created_by, create_type_cd, series_rawid) " +
            "SELECT SEQ_CLASS_SERIES_MST.nextval, " + academy_rawid + ", " + max_class_rawid + ",  sysdate, " + rawid + ", '" + user_type + "', " +
            "rawid FROM series_mst WHERE rawid IN (" + series_rawid + ") ";

      das.execute("class_series_mst_insert", sql, tempColumn);

      sql = "INSERT /* use:web; location:"+this.getClass().getName()+" */ INTO class_series_trx (rawid, academy_rawid, class_rawid, " +
            "create_dt, created_by, series_rawid) " +
            "SELECT SEQ_CLASS_SERIES_TRX.nextval, " + academy_rawid + ", " + max_class_rawid + ", " +
            "sysdate, '" + rawid + "', rawid FROM series_mst WHERE rawid IN (" + series_rawid + ") ";
      das.execute("class_series_trx_insert", sql, tempColumn);
    
    //save the study-made settings for the new class
      if(studyMadeLog!=null){
        saveStudyMade(das, req, max_class_rawid, studyMadeLog, rawid, user_type);
      }
          
    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, err_file, "write");
      req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
      return false;
    }
    das.close();
    req.setAttribute("RESULT_MSG", "학급이 등록되었습니다.");
    return true;

  }

  public boolean class_modify(DAS2 das, HttpServletRequest req, String aca_rawid)
  {
    String class_rawid = req.getParameter("class_rawid");
    String class_name = req.getParameter("class_name" + class_rawid);
    String tutor = req.getParameter("tutor" + class_rawid);
    String grade = req.getParameter("grade" + class_rawid);
    String description = req.getParameter("description" + class_rawid);
    String homework_display_period = req.getParameter("sel_homework_display_period_" + class_rawid);

    if (homework_display_period == null)
    {
      homework_display_period = "";
    }

    String sql = "";
    ArrayList<String> columnMap = new ArrayList<String>();
    boolean returnValue = false;
    DBRecord row = null;
    IHashMap columnData = new IHashMap();
    try
    {
      sql = "SELECT class_name FROM class_mst " +
            " WHERE rawid = :class_rawid and del_yn = 'N'  ";
      columnData.put("class_rawid", class_rawid);

      das.select("dup_chk_1", sql, columnData);
      das.next("dup_chk_1");
      row = das.getRecord("dup_chk_1");

      if (!row.getValue("CLASS_NAME").equals(class_name))
      {

        columnData.clear();
        sql = "SELECT COUNT(rawid) cnt " +
              "FROM class_mst " +
              "WHERE academy_rawid = :academy_rawid " +
              "AND class_name = :class_name " +
              "and del_yn = 'N' AND CLASS_KIND_CD = 'NC' ";
        columnData.put("academy_rawid", aca_rawid);
        columnData.put("class_name", class_name);
        das.select("dup_chk", sql, columnData);
        das.next("dup_chk");
        row = das.getRecord("dup_chk");
        if (row.getInt("CNT") != 0)
        {
          req.setAttribute("ERROR_MSG", "이미 등록된 학급 이름이 있습니다.");
          return false;
        }
      }
      class_rawid = toNumber(class_rawid);
      tutor = toNumber(tutor);
      grade = escapeLiteral(grade);
      String local_host = InetAddress.getLocalHost().getHostAddress();
      if (local_host.equals("203.0.113.1") || local_host.equals("203.0.113.2"))
      {
        sql = "UPDATE CLASS_MST SET CLASS_NAME = '" + class_name.replaceAll("'", "''") + "', TUTOR_RAWID = " + tutor + ", GRADE_CD = '" + grade + "', DESCRIPTION = '" + description.replaceAll("'", "''") + "' WHERE RAWID = " + class_rawid;
      }
      else
      {
        sql = "UPDATE CLASS_MST SET CLASS_NAME = '" + class_name.replaceAll("'", "''") + "', TUTOR_RAWID = " + tutor + ", GRADE_CD = '" + grade + "', DESCRIPTION = '" + description.replaceAll("'", "''") + "' WHERE RAWID = " + class_rawid;
      }


      if (das.execute("updateClassInfo", sql, columnMap) == 1)
      {
        returnValue = true;
      }

    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, this.getClass().getName(), "class_modify");
      req.setAttribute("RESULT_MSG", "학급 수정중 오류가 발생하였습니다. ");
      return returnValue;
    }
    finally
    {
      das.close();
    }

    return returnValue;
  }

  public boolean class_modify2012(DAS2 das, HttpServletRequest req, String aca_rawid)
  {
    String class_rawid = req.getParameter("class_rawid");
    String class_name = req.getParameter("class_name");
    String tutor = req.getParameter("tutor_rawid");
    String grade = req.getParameter("gradeList");
    String description = req.getParameter("description");
    String homework_display_period = req.getParameter("sel_homework_display_period_" + class_rawid);
    String viewStudy = req.getParameter("viewStudy");
    if (homework_display_period == null)
    {
      homework_display_period = "";
    }

    String sql = "";
    ArrayList<String> columnMap = new ArrayList<String>();
    boolean returnValue = false;
    DBRecord row = null;
    IHashMap columnData = new IHashMap();
    try
    {
      sql = "SELECT class_name FROM class_mst " +
            " WHERE rawid = :class_rawid and del_yn = 'N'  ";
      columnData.put("class_rawid", class_rawid);

      das.select("dup_chk_1", sql, columnData);
      das.next("dup_chk_1");
      row = das.getRecord("dup_chk_1");

      if (!row.getValue("CLASS_NAME").equals(class_name))
      {

        columnData.clear();
        sql = "SELECT COUNT(rawid) cnt " +
              "FROM class_mst " +
              "WHERE academy_rawid = :academy_rawid " +
              "AND class_name = :class_name " +
              "and del_yn = 'N' AND CLASS_KIND_CD = 'NC' ";
        columnData.put("academy_rawid", aca_rawid);
        columnData.put("class_name", class_name);
        das.select("dup_chk", sql, columnData);
        das.next("dup_chk");
        row = das.getRecord("dup_chk");
        if (row.getInt("CNT") != 0)
        {
          req.setAttribute("ERROR_MSG", "이미 등록된 학급 이름이 있습니다.");
          return false;
        }
      }
      class_rawid = toNumber(class_rawid);
      tutor = toNumber(tutor);
      grade = escapeLiteral(grade);
      viewStudy = toNumber(viewStudy);
      sql = " UPDATE CLASS_MST " +
            " SET CLASS_NAME = '" + class_name.replaceAll("'", "''") + "', TUTOR_RAWID = " + tutor + ", GRADE_CD = '" + grade + "', " +
            " DESCRIPTION = '" + description.replaceAll("'", "''") + "', " +
            " HOMEWORK_DISPLAY_PERIOD = " + viewStudy + " " +
            "WHERE RAWID = " + class_rawid;


      if (das.execute("updateClassInfo", sql, columnMap) == 1)
      {
        returnValue = true;
      }

    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, this.getClass().getName(), "class_modify");
      req.setAttribute("RESULT_MSG", "학급 수정중 오류가 발생하였습니다. ");
      return returnValue;
    }
    finally
    {
      das.close();
    }

    return returnValue;
  }

  public boolean class_modify2014(DAS2 das, HttpServletRequest req, String aca_rawid)
  {
    String class_rawid = req.getParameter("class_rawid");
    String class_name = req.getParameter("class_name");
    String tutor = req.getParameter("tutor_rawid");
    String grade = req.getParameter("gradeList");
    String description = req.getParameter("description");
    String homework_display_period = req.getParameter("sel_homework_display_period_" + class_rawid);
    String viewStudy = req.getParameter("viewStudy");
    if (homework_display_period == null)
    {
      homework_display_period = "";
    }

    String sql = "";
    ArrayList<String> columnMap = new ArrayList<String>();
    boolean returnValue = false;
    DBRecord row = null;
    IHashMap columnData = new IHashMap();
    try
    {
      class_rawid = toNumber(class_rawid);
      tutor = toNumber(tutor);
      grade = escapeLiteral(grade);
      viewStudy = toNumber(viewStudy);
      sql = " UPDATE CLASS_MST " +
            " SET CLASS_NAME = '" + class_name.replaceAll("'", "''") + "', TUTOR_RAWID = " + tutor + ", GRADE_CD = '" + grade + "', " +
            " DESCRIPTION = '" + description.replaceAll("'", "''") + "', " +
            " HOMEWORK_DISPLAY_PERIOD = " + viewStudy + " " +
            "WHERE RAWID = " + class_rawid;


      if (das.execute("updateClassInfo", sql, columnMap) == 1)
      {
        returnValue = true;
      }

    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, this.getClass().getName(), "class_modify");
      req.setAttribute("RESULT_MSG", "학급 수정중 오류가 발생하였습니다. ");
      return returnValue;
    }
    finally
    {
      das.close();
    }

    return returnValue;
  }

  public void lc_setAll(DAS2 das, HttpServletRequest req, int academy_rawid)
  {
    String study_cd = req.getParameter("lc_study_cd");
    ArrayList<String> columnArray = new ArrayList<String>();
    String sql = "";

    sql = "UPDATE CLASS_MST SET LC_STUDY_CD = '" + escapeLiteral(study_cd) + "' WHERE ACADEMY_RAWID = " + academy_rawid + " AND DEL_YN = 'N' ";

    try
    {
      das.execute("set_lc_all", sql, columnArray);
    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, err_file, "lc_setAll");
    }
    das.close();

    req.setAttribute("RESULT_MSG", "상세학습 방식이 일괄 적용되었습니다.");

  }

  public void getStudyList(DAS2 das)
  {
    String sql = "";
    IHashMap columnMap = new IHashMap();
    
    sql = "select * from (select distinct sm.study_type, cm.name, cm.code_order "+
          "from study_made_mst sm "+
          "inner join code_mst cm on cm.category = 'STUDY_TYPE' and cm.code = sm.study_type and cm.use_yn = 'Y' "+
          "where sm.display_yn = 'Y' order by cm.code_order ) ";
    
    try
    {
      das.select("getStudyList", sql, columnMap);
    }
    catch (Exception e)
    {
      Exception_Error_Print.error_print(e, err_file, "getStudyList");
    }
  }

  private static String toNumber(String value)
  {
    if (value == null)
    {
      return "NULL";
    }
    return String.valueOf(Long.parseLong(value.trim()));
  }

  private static String toNumberList(String value)
  {
    if (value == null)
    {
      return "NULL";
    }
    StringBuilder sb = new StringBuilder();
    for (String part : value.split(","))
    {
      if (sb.length() > 0)
      {
        sb.append(',');
      }
      sb.append(Long.parseLong(part.trim()));
    }
    return sb.toString();
  }

  private static String escapeLiteral(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }
}
