/*
 * Imports members from an uploaded .xls sheet. FileUtil stores the upload, Apache POI HSSF opens
 * it, and each data row of the first sheet becomes a map of ten field values, each with a
 * validation flag from StringUtil. A row that repeats an earlier row's user id has its id flag set
 * to N, and the flags of every kept row are joined into one comma string. The whole list goes to
 * LmsMembershipManageDAO.registBatch only when that string contains no ",N". Otherwise the per-row
 * maps are returned, so each cell's check result stays visible. The session's academy id names the
 * upload and, with the user type, feeds the registration.
 */
package com.garvetec.bizwork.util;

import com.garvetec.bizwork.lms.membershipManage.LmsMembershipManageDAO;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class ExcelHandler {
    
    private Logger logger = Logger.getLogger(this.getClass());
    
    /**
     * <PRE>
     * Method Name : readXls
     * 
     * Description : 엑셀 업로드
     * 
     * Arguments   : 
     * 1) HttpServletRequest request  
     * 2) HttpServletResponse response
     * 3) 업로드 폴더명
     * 
     * Returns     : LinkedList
     * 1) listExcelContent         
     * </PRE>
     */
    public LinkedList<Object> readXls(HttpServletRequest request, HttpServletResponse response, String srvPath) {
        
        
        HttpSession session = request.getSession();
        String user_rawid = (String)session.getAttribute("rawid");
        String academy_rawid = (String)session.getAttribute("academy_rawid");
        String user_type = (String)session.getAttribute("user_type");
        
        String file_name = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        POIFSFileSystem fs = null;
        HSSFWorkbook wb = null;  
        HSSFSheet sheet = null;
        Row row = null;
        Cell cell = null;        
        
        // Returns one of four things: an empty list when no file was stored; the row maps, each
        // with resultYn N, when any check failed; a single map with resultYn Y after a successful
        // batch; or a single map with EXCEL_ERROR when registBatch returns zero or less or
        // anything in the try block throws.
        LinkedList<Object> excelContentList = new LinkedList();
        
        // The single-entry map that replaces the row maps once registration has run or an
        // exception has been caught.
        LinkedHashMap<String, String> resultMap = new LinkedHashMap<String, String>();
        // Collects ten comma-prefixed flags per kept row, so three kept rows add thirty entries.
        // Its content alone decides between registering and reporting.
        StringBuffer sb = new StringBuffer();
        
        LinkedList<Object> listExcelLmsList = new LinkedList();
        
        
        // Counts kept rows. It supplies each row's 1-based "num" entry and is published as the
        // listCount request attribute.
        int listCount = 0;
        
        

        try{
            
            // An empty name means nothing was stored, and the method then returns the still-empty
            // list without setting listCount.
            file_name = FileUtil.transferUploadFile(request, srvPath, academy_rawid);           
    
            if(!file_name.equals("")) {
            
                // The stream is read as an OLE2 file system, so only the binary .xls format opens.
                // Other content throws and ends in the catch block.
                fs = new POIFSFileSystem(new FileInputStream(file_name));
    
                // Workbook 오픈
                wb = new HSSFWorkbook(fs);            
                  
                // 0번째 Sheet 읽기
                if (wb.getNumberOfSheets() > 0) {
                        
                    sheet = wb.getSheetAt(0);

                    if(sheet != null) {
                        
                        int nRowHeadIndex = 0;
                        
                        /**** Row 셋팅 영역 ****/                        
                        int nRowStartIndex = 2;	//인덱스 2(세 번째 행)부터 시작 
                        // getLastRowNum is the zero-based index of the last row, so the loop bound
                        // adds one to include it. For example, a last index of 11 reads indexes 2
                        // through 11, which is ten rows.
                        int nRowEndIndex = sheet.getLastRowNum();
                        
                        /**** Column 셋팅 영역 ****/                        
                        int nColumnStartIndex = 1;	//엑셀열 시작 번호는 0이지만 No(0.번호) 이 사용되지 않기 때문에 1부터 시작
                        // Columns 1 to 10 are read in this order in the switch below: name, id,
                        // password, grade, English name, email, mobile, birth date, parent mobile,
                        // telephone.
                        int nColumnEndIndex = 10;					
                                                
                        // 데이터 Row 읽기
                        for (int i=nRowStartIndex; i<nRowEndIndex+1; i++) {
                            
                            // Rows never written in the sheet come back null. They are skipped and
                            // do not advance listCount.
                            HSSFRow row1 = sheet.getRow(i); 
                            if (row1 == null) {
                                continue;
                            }
                            
                            // 각 row별로 담을 맵
                            LinkedHashMap<String, String> LinkMap = new LinkedHashMap<String, String>();
                            
                            // Values and check flags start empty for every row, so a missing cell
                            // leaves both its value and its flag as empty strings, and an empty
                            // flag never adds ",N".
                            String name = "";
                            String userId = "";
                            String pwd = "";
                            String grade = "";
                            String enName = "";
                            String email = "";
                            String birthDt = "";
                            String userHp = "";
                            String parentHp = "";
                            String telNum = "";
                            
                            String nameChk = "";
                            String userIdChk = "";
                            String pwdChk = "";
                            String gradeChk = "";
                            String enNameChk = "";
                            String emailChk = "";
                            String birthDtChk = "";
                            String userHpChk = "";
                            String parentHpChk = "";
                            String telNumChk = "";
                                                       
                            //에러 체크
                            // 회원명 : 한글, 영문, 숫자만 가능
                            // ID : 영문, 숫자만 가능
                            // 비밀번호 : 영문, 숫자만 가능(6~20자리)
                            // 학년 : 표준코드 양식에 맞는 코드만 가능
                            // 영어이름 : 영문만 가능
                            // 이메일 양식 : 
                            // 생일 입력 양식, 월/일값 범위 : 
                            // 전화번호 입력 양식 : 숫자만 가능
                            
                            for (int nColumn=nColumnStartIndex; nColumn<=nColumnEndIndex; nColumn++){
                                
                                // Cells never written come back null; that column is skipped and
                                // keeps its empty defaults.
                                cell = row1.getCell(nColumn);
                                
                                if(cell != null) {
                                    String cellvalue = StringUtil.printCellValue(cell).trim();
                                    // The switch uses the cell's own column index, which equals
                                    // nColumn for a cell fetched by that index.
                                    int nCellIndex = cell.getColumnIndex();                                
                                    
                                    switch(nCellIndex){
                                    
                                        case 1:
                                            name = StringUtil.getNullFormatter(cellvalue, "");
                                            nameChk = StringUtil.hangleChk(name);	//이름 한글, 알파벳, 숫자만
                                            break;
                                            
                                        case 2:
                                            userId = StringUtil.getNullFormatter(cellvalue, "");
                                            userIdChk = StringUtil.idValChk(userId);	//아이디 체크하는 경우
                                            break;
                                            
                                        case 3:
                                            pwd = StringUtil.getNullFormatter(cellvalue, "");                                            
                                            pwdChk = StringUtil.pwdValChk(pwd);	//비밀번호 6~20자 영문자, 숫자 조합
                                            break;
                                            
                                        case 4:
                                            grade = StringUtil.getNullFormatter(cellvalue, "");
                                            gradeChk = StringUtil.gradeValChk(grade);
                                            break;
                                            
                                        case 5:
                                            // Only columns 5 and 6 pass a non-empty fallback to
                                            // getNullFormatter.
                                            enName = StringUtil.getNullFormatter(cellvalue, "noname");     
                                            enNameChk = StringUtil.enNameValChk(enName);	//영어이름 알파벳만 가능
                                            break;
                                        
                                        case 6:
                                            email = StringUtil.getNullFormatter(cellvalue, "nomail@mail.com");
                                            emailChk = StringUtil.emailValChk(email);	//이메일 형식 체크
                                            break;
                                            
                                        case 7:
                                            userHp = StringUtil.getNullFormatter(cellvalue, "");
                                            // Mobile, birth date, parent mobile and telephone are
                                            // optional. Their checks run only on a non-empty
                                            // value, so a blank one keeps an empty flag and cannot
                                            // block the batch.
                                            if(!userHp.equals("")){
                                            	userHpChk = StringUtil.phoneValChk(userHp, "hp");	//hp 다 채운경우 형식 체크
                                            }
                                            break;
                                            
                                        case 8:
                                            birthDt = StringUtil.getNullFormatter(cellvalue, "");                                            
                                            if(!birthDt.equals("")){
                                            	birthDtChk = StringUtil.birthdtValChk(birthDt.trim());	//생일 양식 , 월/일값 범위, 콤마(,) 있는경우 제외
                                            }
                                            break;
                                            
                                        case 9:
                                            parentHp = StringUtil.getNullFormatter(cellvalue, "");
                                            if(!parentHp.equals("")){
                                            	parentHpChk = StringUtil.phoneValChk(parentHp, "hp");	//hp 다 채운경우 형식 체크
                                            }
                                            break;
                                        
                                        case 10:                                          
                                            telNum = StringUtil.getNullFormatter(cellvalue, "");
                                            if(!telNum.equals("")){
                                            	telNumChk = StringUtil.phoneValChk(telNum, "tel");	//tel 다 채운경우 형식 체크
                                            }
                                            break;	
                                            
                                        default:
                                            break;
                                                                                        
                                    }	//switch(nCellIndex)//
                                    
                                    
                                    // The whole map is rewritten after every non-null cell.
                                    // Because the local values build up across the column loop,
                                    // the last write holds every field read so far.
                                    LinkMap.put("num", Integer.toString(listCount+1));
                                    
                                    LinkMap.put("name", name);
                                    LinkMap.put("nameChk", nameChk);
                                    LinkMap.put("userId", userId);
                                    LinkMap.put("userIdChk", userIdChk);
                                    LinkMap.put("pwd", pwd);
                                    LinkMap.put("pwdChk", pwdChk);
                                    LinkMap.put("grade", grade);
                                    LinkMap.put("gradeChk", gradeChk);
                                    LinkMap.put("enName", enName);
                                    LinkMap.put("enNameChk", enNameChk);
                                    LinkMap.put("email", email);                        
                                    LinkMap.put("emailChk", emailChk);
                                    LinkMap.put("birthDt", birthDt);
                                    LinkMap.put("birthDtChk", StringUtil.getNullFormatter(birthDtChk, ""));
                                    LinkMap.put("userHp", userHp);
                                    LinkMap.put("userHpChk", StringUtil.getNullFormatter(userHpChk, ""));
                                    LinkMap.put("parentHp", parentHp);
                                    LinkMap.put("parentHpChk", StringUtil.getNullFormatter(parentHpChk, ""));
                                    LinkMap.put("telNum", telNum);
                                    LinkMap.put("telNumChk", StringUtil.getNullFormatter(telNumChk, ""));
                                    
                                }//if//
                                                                
                            }   //for//
                            
                            // A row without any non-null cell has an empty map, so these reads
                            // return null.
                            String nameMap = StringUtil.getNullFormatter(LinkMap.get("name"), "");
                            String userIdMap = StringUtil.getNullFormatter(LinkMap.get("userId"), "");
                            String pwdMap = StringUtil.getNullFormatter(LinkMap.get("pwd"), "");
                            String gradeMap = StringUtil.getNullFormatter(LinkMap.get("grade"), "");
                            
                            // A row is kept if any of name, id, password or grade is non-empty.
                            // Filled optional columns alone do not keep it.
                            if(nameMap.equals("") && userIdMap.equals("") && pwdMap.equals("") && gradeMap.equals("")) {
                                // 필수 항목이 모두 비어 있는 행은 건너뜀
                                
                            } else {
                                
                                //test id 는 제외 
                                if(!userIdMap.equals("test12345")){
                                	// Each kept row is marked N until a registration result
                                	// replaces the whole list with a single map.
                                	LinkMap.put("resultYn", "N");                      
                                    excelContentList.add(LinkMap);
                                    
                                    listCount++;
                                    
                                    //아이디 중복 확인 : 학생 id 를 체크함
                                    if(excelContentList.size() > 1) {
                                        
                                        int b = 1;
                                        // The index a-b runs 0, 0, 1, 2, …, size-2. That covers
                                        // every row before the one just appended, checks the first
                                        // row twice and never compares the new row with itself.
                                        // With three rows, for example, a = 0, 1, 2 reads indexes
                                        // 0, 0 and 1. A match flags only the newer row's userIdChk
                                        // as N.
                                        for(int a=0; a<excelContentList.size(); a++) {
                                            
                                            if(a == 0) {
                                                b = 0;
                                            } else {
                                                b = 1;
                                            }
                                            
                                            //중복체크
                                            LinkedHashMap<Object, Object> temp  = (LinkedHashMap)excelContentList.get(a-b);
                                            String chkid = (String)temp.get("userId");
                                            
                                            if(chkid.equals(userIdMap)){
                                            	LinkMap.put("userIdChk", "N");
                                            } 
                                            
                                        }
                                    }   
                                    
                                    // Any flag that starts with N produces ",N" in sb, and that
                                    // blocks the whole batch, not just this row.
                                    sb.append(","+LinkMap.get("nameChk") +","+LinkMap.get("userIdChk")
                                    +","+LinkMap.get("pwdChk") +","+LinkMap.get("gradeChk")
                                    +","+LinkMap.get("enNameChk") +","+LinkMap.get("emailChk") 
                                    +","+LinkMap.get("birthDtChk") +","+LinkMap.get("userHpChk")
                                    +","+LinkMap.get("parentHpChk") +","+LinkMap.get("telNumChk"));
                                    
                                }
                            }
                            
                        }   //for//
                        
                    } 
                    
                }
                
                
                //검증 결과에 N 이 없을 때만 일괄 등록한다.
                //sb.toString().indexOf(",N") == -1 - 성공
                //sb.toString().indexOf(",N") != -1 - 실패
                if(sb.toString().indexOf(",N") == -1) {
                
                    // Also reached when no row was kept, since sb is then empty. In that case
                    // registBatch receives an empty list.
                    LmsMembershipManageDAO stdDao = new LmsMembershipManageDAO();                
                    // A positive return counts as success and the row maps are replaced by one map
                    // with resultYn Y. Zero or less replaces them with EXCEL_ERROR instead.
                    int complete = stdDao.registBatch(request, academy_rawid, user_type, excelContentList);
                    
                    if(complete > 0) {
                        excelContentList.clear();
                        resultMap.put("resultYn", "Y");
                        excelContentList.add(resultMap);
                    } else {
                        excelContentList.clear();
                        resultMap.put("resultYn", "EXCEL_ERROR");
                        excelContentList.add(resultMap);
                    }                
                }   
                
                // Set on both the registration path and the validation-failure path. It is not set
                // when no file was stored or when an exception was thrown.
                request.setAttribute("listCount", Integer.toString(listCount));
            }               
            
        } catch(Exception ex) {
            ex.printStackTrace();
            this.logger.error(ex);
            // Any exception in the try block throws away the rows collected so far and leaves only
            // the EXCEL_ERROR map.
            excelContentList.clear();
            resultMap.put("resultYn", "EXCEL_ERROR");
            excelContentList.add(resultMap);
           
        }   
        
        return excelContentList;
    }
    
    
}
