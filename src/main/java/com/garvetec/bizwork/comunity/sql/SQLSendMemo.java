/*
 * Sends one memo to many receivers. It builds one MAIL_BOX_TRX row per comma-separated receiver id
 * and inserts them all with one batchInsert in a single transaction. It returns 1 after commit and
 * 0 after a logged failure and rollback.
 */
package com.garvetec.bizwork.comunity.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSendMemo {
	private Logger logger = Logger.getLogger(this.getClass());
	private DAS3 das = null;
	private String sql ="";
			
	public int sendMemo(String sender_rawid, String sender_type, String receiver_list, String receiver_type, String subject, String msg  ) 
	{
		int iResult = 0;
		LinkedList<LinkedHashMap<String, String>> batchList = new LinkedList<LinkedHashMap<String, String>>();
		// The split runs before the try, so receiver_list must not be null. "3,8" yields two rows,
		// one per receiver.
		String[] arr_receiver_list = receiver_list.split(",");
		Connection conn = null;
		try{
		das = new DAS3(AppConfig.getInstance().getDBName());
		
		conn = das.beginTrans();

		for( int i=0  ; i< arr_receiver_list.length ; i++ ) {
			LinkedHashMap<String,String> temp = new LinkedHashMap<String,String>();

			// LinkedHashMap keeps insertion order, so every row in the batch lists the same keys
			// in the same order.
			temp.put( "RAWID+SEQ_MAIL_BOX_TRX.NEXTVAL", "" );
			temp.put( "SENDER_RAWID", sender_rawid );
			temp.put( "RECEIVER_RAWID", arr_receiver_list[i] );
			temp.put( "SENDER_TYPE_CD", sender_type );
			temp.put( "RECEIVER_TYPE_CD", receiver_type );
			temp.put( "READ_YN",  "N");
			temp.put( "NOTE", msg );
			temp.put( "PARENT_RAWID", "" );
			temp.put( "SEND_DT+SYSDATE", "" );
			temp.put( "CHECK_DT", "" );
			temp.put( "TITLE", subject );
			temp.put( "REPLY_YN", "N" );
			
			batchList.add( temp );
		}
		
		das.batchInsert(conn, "MAIL_BOX_TRX", batchList);
	
		das.commit(conn);
		
		iResult = 1;
		
	}catch(Exception e) {
		logger.error(e);
		// das is null only when DAS3 construction failed, in which case no transaction was started
		// to roll back.
		if (das != null) das.rollback(conn);
	}
		return iResult;
	}

	
}
