/*
 * Routes requests for series titles, partition codes, book lists and homework lists to
 * NewWebIntroDAO. It picks the DAO query from the caller's user_type and, in places, from the
 * academy id or a configuration flag. Each method passes the request on so the DAO can read it,
 * while the service itself reads only the groupCD parameter. Most results come back as the DAO
 * returns them. exchangeLinkedListToString reduces a row list to a sorted comma list of one
 * column, and getStudentUseBookCount turns two row lists into counts.
 */
package com.garvetec.bizwork.WebIntro.Service;

import com.garvetec.bizwork.WebIntro.DAO.NewWebIntroDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class NewWebIntroService {
    private Logger log = Logger.getLogger(this.getClass());                   /** Log4j     */
    /**
     * One DAO instance is created with the service and shared by every method; the service keeps
     * no other state between calls.
     */
    NewWebIntroDAO dao = new NewWebIntroDAO();
    
    public LinkedList<Object> getSeriesTitleList(String user_type, String user_id, String academy_rawid, String companyCD, HttpServletRequest req) {
        
        // user_type must be non-null because equals is called on it; any value other than S, A, AT
        // or T returns this empty list rather than null.
        LinkedList<Object> rowset = new LinkedList<Object>();
        if (user_type.equals("S")) {
            // For type S, academy 5185 goes to the academy series query, as the A, AT and T types
            // do; every other academy uses the per-user query.
            if(!academy_rawid.equals("5185") && academy_rawid != "5185"){
                rowset = dao.getSeriesTitleList(user_id,academy_rawid,companyCD, req);
            }else{
                rowset = dao.getAcademySeriesTitleList(user_id, academy_rawid,companyCD, req);
            }
        }else if(user_type.equals("A") || user_type.equals("AT") || user_type.equals("T")){
            rowset = dao.getAcademySeriesTitleList(user_id, academy_rawid,companyCD, req);
        }
        
                
        return rowset;
    }
    
    
    public LinkedList<Object> getSeriesTitleListLms(String user_type, String user_rawid, String academy_rawid, HttpServletRequest req) {
        return dao.getSeriesTitleListLms(user_rawid, academy_rawid, req);
    }
    
    public LinkedList<Object> getSeriesTitleListLmsB2C(String user_type, String user_rawid, String academy_rawid, HttpServletRequest req, HttpServletResponse res) {
        return dao.getSeriesTitleListLmsB2C(user_rawid,academy_rawid, req);
    }
    
    
    public LinkedList<Object> getPatition_cd(String user_type, String user_id, HttpServletRequest req, String academy_rawid) {
        // Chooses among four DAO queries on two axes: S versus A/AT/T selects the user or academy
        // lookup, and develop.yn being Y or the academy being 2103 selects the _wb variant; other
        // user types get this empty list.
        LinkedList<Object> rowset = new LinkedList<Object>();
                
        if (user_type.equals("S")) {
            if(!AppConfig.getInstance().getKeyValue("develop.yn").equals("Y") && !academy_rawid.equals("2103")){
                rowset = dao.getUserPatition_Cd(user_id, CommonUtil.voidNull(req.getParameter("groupCD")));
            }else{
                rowset = dao.getUserPatition_Cd_wb(user_id, CommonUtil.voidNull(req.getParameter("groupCD")));
            }
        }else if(user_type.equals("A") || user_type.equals("AT") || user_type.equals("T")){
            if(!AppConfig.getInstance().getKeyValue("develop.yn").equals("Y") && !academy_rawid.equals("2103")){
            	rowset = dao.getAcademyPatition_Cd(academy_rawid, CommonUtil.voidNull(req.getParameter("groupCD")));
            }else{
            	rowset = dao.getAcademyPatition_Cd_wb(academy_rawid, CommonUtil.voidNull(req.getParameter("groupCD")));
            }
            
            
        }
        
                
        return rowset;
    }
    
 public LinkedList<Object> getElPatition_cd(String user_type, String user_id, HttpServletRequest req, String academy_rawid,String prouct_group_cd,String price) {
        return dao.getElAcademyPatition_Cd(academy_rawid, CommonUtil.voidNull(req.getParameter("groupCD")), prouct_group_cd,price);
    }
    
    
    
    public LinkedList<Object> getPatition_cdLms(String user_type, String user_rawid, HttpServletRequest req, String academy_rawid) {
        return dao.getUserPatitionLms(user_rawid, academy_rawid);
    }
    
    public LinkedList<Object> getPatition_cdLmsB2C(String user_type, String user_rawid, String academy_rawid, HttpServletRequest req) {
        return dao.getUserPatitionLmsB2C(user_rawid, academy_rawid, req);
    }
    
    
    public JSONObject getSelectBookList(String user_type, String user_rawid, HttpServletRequest req) {
        // Starts from an empty JSONObject so an unrecognised user_type returns an empty object; S
        // reads the user's books, while A, AT and T read the academy's.
        JSONObject tOBJ = new JSONObject();
        if (user_type.equals("S")) {
            tOBJ = dao.getSelectUserBookList(user_rawid,req);
        }else if (user_type.equals("A") || user_type.equals("AT") || user_type.equals("T")){
            tOBJ = dao.getSelectAcademyBookList(user_rawid,req);
        }
        return tOBJ;
    }
    
    public JSONObject getSelectBookListB2C(String user_type, String user_rawid, HttpServletRequest req, String academy_rawid) {
        return dao.getSelectUserBookListB2C(user_rawid,req);
    }
    
    public JSONObject getSelectBookListB2C_total(String user_type, String user_rawid, HttpServletRequest req) {
        // Uses the same academy book query that getSelectBookList uses for the A, AT and T types.
        return dao.getSelectAcademyBookList(user_rawid,req);
    }
    
    
    
    
    public LinkedList<Object> mobileBookList(String user_type, String user_rawid, String user_id, String academy_rawid, HttpServletRequest req) {
        // Unlike mobileBookListPreview, type S here uses the per-user query, which also takes
        // academy_rawid; A, AT and T use the academy list.
        LinkedList<Object> rowset = new LinkedList<Object>();
        if (user_type.equals("S")) {
            rowset = dao.mobileGetSelectUserBookList(academy_rawid, user_rawid, req);
        }else if (user_type.equals("A") || user_type.equals("AT") || user_type.equals("T")){
            rowset = dao.mobileAcademyBookList(user_rawid,req);
        }
        return rowset;
    }
    
    //preview Books
    public LinkedList<Object> mobileBookListPreview(String user_type, String user_rawid, String user_id, String academy_rawid, HttpServletRequest req) {
        // Every recognised user type, S included, gets mobileAcademyBookList, so previews show the
        // academy list; other types get this empty list.
        LinkedList<Object> rowset = new LinkedList<Object>();
        if (user_type.equals("S")) {
            rowset = dao.mobileAcademyBookList(user_rawid, req);
        }else if (user_type.equals("A") || user_type.equals("AT") || user_type.equals("T")){
            rowset = dao.mobileAcademyBookList(user_rawid,req);
        }
        return rowset;
    }
    
    /**
     * Each element of t must be a LinkedHashMap whose nodeName value is a String, or the casts
     * throw, and a null value would make the sort throw. Example: values b, a, b sort to a, b, b,
     * build ",a,b" and return "a,b".
     */
    public String exchangeLinkedListToString(LinkedList<Object> t, String nodeName ){
        String returnVl = "";
        String temp = "";
        String temp1 = "";
        Iterator<Object> li = t.iterator();
        
        ArrayList<String> arr = new ArrayList<String>();
        while(li.hasNext()){
            LinkedHashMap<Object,Object>  hm = (LinkedHashMap<Object, Object>) li.next();
            arr.add((String)hm.get(nodeName));
        }
        // sort the collected values
        Collections.sort(arr);
        // join distinct values with commas, skipping repeats of the previous value
        for(int i = 0;i < arr.size();i++){
            temp1 = arr.get(i);
            // Duplicates are skipped only because sorting makes them adjacent; since temp starts
            // empty, an empty-string value is never appended.
            if(!temp.equals(temp1)) {
                returnVl = returnVl + "," + arr.get(i);
            }
            temp = arr.get(i);
        }
        // Strips the comma added before the first value; an empty list, or one holding only empty
        // values, returns an empty string.
        if(!returnVl.equals("")){
            returnVl = returnVl.substring(1);
        }
        
        return returnVl;
    }
    
    public LinkedList<Object> mobileClassBook(String user_type, String user_rawid, String academy_rawid, String class_rawid, HttpServletRequest req) {
        return dao.mobileClassBook(user_rawid, academy_rawid, class_rawid, req);
    }
    
    public LinkedHashMap<Object,Object> getStudentUseBookCount(String user_rawid, String academy_rawid, HttpServletRequest req) {
        // Counts rows from two DAO queries: homework in mode "all", and the same per-user book
        // list that mobileBookList uses for type S.
        LinkedHashMap<Object,Object> returnVal = new LinkedHashMap<Object,Object>();
        LinkedList<Object> rowset = new LinkedList<Object>();       
        LinkedList<Object> rowset2 = new LinkedList<Object>();  
        
        rowset = dao.getUserHomeworkList(academy_rawid, user_rawid, req,"all");
        rowset2 = dao.mobileGetSelectUserBookList(academy_rawid, user_rawid, req);
        returnVal.put("studenHomeworkCount", rowset.size());
        returnVal.put("StudenUseBookCount", rowset2.size());
        return returnVal;
    }
    
    public LinkedList<Object> getUserHomeworkList(String academy_rawid, String user_rawid, HttpServletRequest req,String mod) {
        // mod is passed through unchanged; getStudentUseBookCount calls the same query with "all".
        return dao.getUserHomeworkList(academy_rawid, user_rawid, req,mod);
    }
}
