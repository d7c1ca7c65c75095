/*
 * Thin entry point that creates a new Parsing_neat on every call and returns that parser's quiz
 * list for a contents rawid; main runs it once with an empty id between two console messages.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import java.util.ArrayList;

public class CallTest_neat {


    public static void main(String args[])
    {
    	System.out.println("\ufffd\ufffd\ufffd\ufffd~");
    	CallTest_neat callTest = new CallTest_neat();
    	String contents_rawid = "";
    	callTest.GetQuizList(contents_rawid);
    	
    	System.out.println("\ufffd\ufffd~");
    }
    
    public CallTest_neat(){
    	
    	
    }
    
      
    public ArrayList GetQuizList(String contents_rawid)
    { 
    	
    	Parsing_neat p = new Parsing_neat();
    	
    	return p.GetQuizList(contents_rawid);
    	
    }
    
}
