package com.garvetec.bizwork.ajax.writing.sql;

/**
 * 서술형 문의하기 목록에서 고른 글쓰기 한 건의 상세(주제, 학생별 제출/첨삭 현황) XML.
 * writing_rawid 는 목록의 RAWID 그대로("C:" 공통글, "P:" 개별글)이고 SQLWritingDetail 이 같은 조회를 한다.
 */
public class SQLDetailView {

	public StringBuilder getWritingDetail(String writing_rawid) {
		// 튜터 조건(LEFT JOIN)은 결과 행에 영향이 없으므로 비워 둔다
		return new SQLWritingDetail().getWritingInfo(writing_rawid, "CLASS_NAME, USER_NAME", "", null);
	}
}
