/*
 * Plain data holder for one quiz filled by Parsing_neat: English, Korean and display text, time
 * block, sound path, answer and answer times.
 */
package com.garvetec.bizwork.ajax.writing.sql;

public class SMQuiz_neat{
	
	public SMQuiz_neat(){
		
	}
	
	public String Question = "";
    public String CorrectText = "";
    public String CorrectTextKR = "";
    public String SoundUrl = "";
    public String Quiz = "";
    public String QuizKR = "";
    public String QuizDisp = "";
    public String QuizTime = "";
    public int QuizIndex = -1;
    public String CorrectStartTime = "";
    public String CorrectEndTime = "";

}
