/*
 * Caches the day's new-topic articles in static fields shared by every caller. The cache is
 * reloaded from the DAO when the list is empty or the server date in yyyyMMdd form differs from
 * the last load date. Each loaded article gets its content record attached before the list is
 * published.
 */
package com.garvetec.bizwork.youngsin.news.service;

import com.garvetec.bizwork.youngsin.news.dao.KtArticleDAO;
import com.garvetec.bizwork.youngsin.news.model.KtArticleMst;
import com.garvetec.core.util.ServerTime;

import java.util.ArrayList;

/**
	오늘의 NEW TOPIC 뉴스기사를 static 필드에 캐시하여 관리한다.
	날짜가 바뀌거나 목록이 비어 있으면 DB에서 다시 읽어온다.
 */

public class TodayNewTopicService {
	private static String roadingDate = "";
	private static volatile ArrayList<KtArticleMst> newTopic = new ArrayList<KtArticleMst>();

	static synchronized ArrayList<KtArticleMst> getTodayNewTopic() {

		String today = new ServerTime().getCurrentPatternDate("yyyyMMdd");
		if ( newTopic.isEmpty() || !roadingDate.equals(today) ) {
			KtArticleDAO dao = new KtArticleDAO();

			ArrayList<KtArticleMst> loaded = dao.selectKtArticleMstNew();

			for ( KtArticleMst bean : loaded ) {
				bean.setContents(dao.selectContentsMst(bean.getContentsRawid()));
			}
			newTopic = loaded;
			roadingDate = today;
		}
		return newTopic;
	}
	
	public static synchronized void reload(){
		// Clearing the load date makes the date check fail, forcing a reload even when the list is
		// not empty.
		roadingDate = "";
		getTodayNewTopic();
		
	}

	public static KtArticleMst getNewTopic(int idx) {
		if(newTopic.isEmpty()){
			getTodayNewTopic();
		}
			
		return newTopic.get(idx);
	}

}
