/*
 * Builds the quiz list for one content item in two database steps followed by text parsing.
 * GetQuizList(String) stores the id and runs ParsingScript. ParsingScript first loads the script
 * texts through GetScript, then creates one SMQuiz_neat per quiz row of that script through
 * GetQuizList(). It then splits the English, Korean, display and time texts on the "@==" question
 * marker to fill each quiz in order, and ParseQuiz extracts the answer that follows the "#=="
 * marker. All results live in instance fields shared by these steps.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.garvetec.das.sql.DAS;
import kr.co.garvetec.das.sql.RecordSet;

import org.apache.log4j.Logger;

public class Parsing_neat {

	static Logger logger = Logger.getLogger(Parsing_neat.class);
	private final String DAS_CONFIG = "EN";
	
	/**
	 * The script fields start empty and stay empty when no row is found; each split then yields a
	 * single element and no quiz receives any text.
	 */
	private String contentsRawID = "";
	private String scripEnglish = "";    //영문
	private String scriptTime = "";			//시간
	private String scriptKorean = "";		//국문
	private String scriptDisplay = "";	//화면 표시용 문장
	
	private String flagQuestion 	= "@==";    	//문제 구분자
	private String flagExample 		= "#==";			//문제 안의 구분자
	private String flagLine			  = "\r\n";	 // 한줄
	
	/**
	 * GetQuizList() assigns a new list before it opens the database, so after any call this is
	 * non-null even if the query fails.
	 */
	private ArrayList quizList  = null;
	
	public ArrayList GetQuizList(String contentsRawID)
	{
	
		this.contentsRawID = contentsRawID;
		ParsingScript();
		
		return quizList;
	}
	
	
	
	private String ct_script_rawid = "";
	
	/**
	 * Turns null column values into "" so the split calls in ParsingScript always have a string to
	 * work on.
	 */
	private static String nvl(String s) { return s == null ? "" : s; }
	
	
	//스크립트 정보 가져오기  
    private void GetScript() {
    	DAS das= null;
    	RecordSet rset = null;

    	try{

    		das = new DAS(DAS_CONFIG);
    		
			String sql = "";    			
									
			sql = " select sm.*  from contents_mst cm  "
				+" inner join ct_script_link_mst clm on clm.contents_rawid=cm.rawid  "
				+" inner join ct_script_mst sm on sm.rawid=clm.ct_script_rawid  "
				+" where cm.rawid= ? ";
									
			LinkedHashMap<String,Object> keyList = new LinkedHashMap<String,Object>();
    		keyList.put("SCRIPT_RAWID", contentsRawID);
    		rset = das.select(sql, keyList);
	  		// If several scripts are linked to the content, each row overwrites the fields and the
	  		// last row read wins.
	  		while(rset.next()){

	  			this.scripEnglish = nvl(rset.getString( "TEXT_EN" ));
	  			this.scriptTime = nvl(rset.getString( "TEXT_TIME" ));
	  			this.scriptKorean = nvl(rset.getString( "TEXT_KR" ));
				this.scriptDisplay = nvl(rset.getString( "DISP_EN" ));
				// This id links the next query to ct_quiz_mst; it is stored without nvl, so it can
				// be null.
				this.ct_script_rawid = rset.getString("rawid");
	  		}

    	}catch(Exception e){ logger.warn(e); }
    	finally {
			 // Each close has its own try, so a failure in one still lets the other run.
			 try{ if( rset != null ){ rset.close(); } }catch( Exception ignore){}
			 try{ if( das != null ){ das.close(); } }catch( Exception ignore){}
		}
    }
    
    
    //스크립트안의 퀴즈 목록 가져오기
    private void GetQuizList() {
    	DAS das= null;
    	RecordSet rset = null;

    	try{
    		quizList = new ArrayList();    		
    		das = new DAS(DAS_CONFIG);
    	
    		int index = 0;
    		
							
    		String sql = " select sm.rawid, company_cd, book_cd,chapter_cd from ct_quiz_mst qm  "
					+" inner join ct_script_mst sm on sm.rawid=qm.ct_script_rawid and sm.rawid=?  ";
    		
    		LinkedHashMap<String,Object> keyList = new LinkedHashMap<String,Object>();
    		keyList.put("SCRIPT_RAWID", this.ct_script_rawid); 
    		rset = das.select(sql, keyList);
	  		while(rset.next()){

	  		SMQuiz_neat quiz = new SMQuiz_neat();
	  		quiz.QuizIndex = index;
	  		
	  		
	  		// Example: company "A", book "B", chapter "C" and script rawid 7 give "A/A_B_C_7.mp3".
	  		quiz.SoundUrl = rset.getString("company_cd")+"/"+rset.getString("company_cd")+"_"+rset.getString("book_cd")+"_"+rset.getString("chapter_cd")+"_"+rset.getString("rawid")+".mp3";
	  		
	  		quizList.add(quiz);
	  		
	  	
    		
	  		}
	  		

			
    	}catch(Exception e){ logger.warn(e); }
    	finally {
			 try{ if( rset != null ){ rset.close(); } }catch( Exception ignore){}
			 try{ if( das != null ){ das.close(); } }catch( Exception ignore){}
		}
    }
    
    
    //파싱
     private void ParsingScript()
    {
        // Order matters: GetQuizList() reads ct_script_rawid set by GetScript, and the loops below
        // fill quizzes that must already be in quizList.
        GetScript();
        GetQuizList();
        
        String timeStr = "";
        boolean start_flag = false;
        
		ArrayList<String> timeList = new ArrayList<String>();  



        String[] ens = scripEnglish.split(flagQuestion);
        String[] krs = scriptKorean.split(flagQuestion);
        String[] disps = scriptDisplay.split(flagQuestion);
        // Time and English texts are split per line and read with the same index, so line i of the
        // time script pairs with line i of the English script.
        String[] tmline = scriptTime.split(flagLine);
        String[] enline = scripEnglish.split(flagLine);

        // time info를 만든다.
        for (int i = 0; i < enline.length; i++)
        {
            try
            {
                // A line that is only "@==" starts a new question and saves the previous time
                // block; the time line beside the marker is kept only if it splits into two comma
                // parts with a non-blank second part, e.g. "1.5,3.2".
                if (enline[i].trim().equals(flagQuestion))
                {
                    start_flag = true;

                    if (timeStr.length() > 0) timeList.add(timeStr);
                    timeStr = "";

                    if (i < tmline.length && tmline[i] != null)
                    {
                        String[] times = tmline[i].split(",");
                        if (times.length == 2 && times[1].trim().length() >= 1)
                            timeStr = tmline[i];
                    }
                }
                    // @== 다음 스크립트 부터 받아들인다.
                else if (start_flag == true)
                {
                    if (timeStr.length() > 0) timeStr += flagLine;

                    // A "#==" line is copied into the time block, with "!@#$" removed, so
                    // ParseQuiz can later split the block at the same marker; the matching time
                    // line follows it only when it is longer than seven characters.
                    if (enline[i].trim().equals(flagExample))
                    {				

                    	if (tmline.length > i && tmline[i].length() > 7)
                        timeStr += enline[i].replace("!@#$", "") + flagLine + tmline[i];
                    	else 
                    	timeStr += enline[i].replace("!@#$", "");
                    	
                    }
                    else {
                     	if (tmline.length > i) timeStr += tmline[i];
                    }
                    
                }
            }
            catch (Exception ex) {logger.warn(ex);}
        }

        // Saves the last question's block, which no later marker closes.
        if (timeStr.length() > 0) timeList.add(timeStr);

        // Piece 0 is the text before the first "@==" and is skipped, so piece i fills quiz i-1;
        // e.g. "intro@==q1@==q2" fills two quizzes. Parsing stops once the pieces outnumber the
        // quiz rows.
        for (int i = 1; i < ens.length; i++)
        {
            try
            {
                if (i > this.quizList.size()) return;

                SMQuiz_neat quiz = (SMQuiz_neat)this.quizList.get(i - 1);
                
                if (i < ens.length) quiz.Quiz = ens[i].replace("!@#$", "");
                if (i < krs.length) quiz.QuizKR = krs[i].replace("!@#$", "");
                // Display text falls back to the English piece when the display script has fewer
                // parts.
                if (i < disps.length) quiz.QuizDisp = disps[i];
                else if (i < ens.length) quiz.QuizDisp = ens[i].replace("!@#$", "");

                // Time block i-1 is assigned only when that many blocks exist; otherwise QuizTime
                // keeps its default.
                if (timeList.size() >= i) quiz.QuizTime = timeList.get(i - 1).toString();

                ParseQuiz(quiz);
            }
            catch (Exception ex) {logger.warn(ex);}
        }


    }

    private void ParseQuiz(SMQuiz_neat SMQuiz)
    {
        try
        {
            // The part after the first "#==" is taken as the answer, with line breaks removed. If
            // the English or Korean text lacks the marker, index 1 throws, a warning is logged,
            // and the quiz keeps its default answer and times.
            String[] arORGD = SMQuiz.Quiz.split(flagExample);
            String[] arKR = SMQuiz.QuizKR.split(flagExample);
            String[] arTime = SMQuiz.QuizTime.split(flagExample);
            SMQuiz.CorrectText = arORGD[1].replace(flagLine, "");
            SMQuiz.CorrectTextKR = arKR[1].replace(flagLine, "");
            SMQuiz.CorrectStartTime = "-1";
            SMQuiz.CorrectEndTime = "-1";

            // Both times default to "-1". They come from the part after "#==" in the time block,
            // read as "start,end". A part that is empty once line breaks are ignored leaves "-1",
            // but a stored value is kept exactly as it was split.
            if (arTime.length > 1)
            {
                String qTime = arTime[1];
                String[] times = qTime.split(",");

                if (times.length > 1)
                {
                    if (times[0].replace("\r\n", "").length() > 0) SMQuiz.CorrectStartTime = times[0];
                    if (times[1].replace("\r\n", "").length() > 0) SMQuiz.CorrectEndTime = times[1];
                }
            }
        }
        catch (Exception ex) {logger.warn(ex);}
    }
}
