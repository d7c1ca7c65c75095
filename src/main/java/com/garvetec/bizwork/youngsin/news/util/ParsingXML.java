package com.garvetec.bizwork.youngsin.news.util;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ParsingXML {

	private Element root;
	
	/**
	 * XML문자열을 Parsing하여 Document객체로 생성하고 RootElement를 설정
	 * @param xml
	 */
	public ParsingXML(String xml) throws Exception {
		// Disabling external entities and external DTD loading keeps parsing limited to the given
		// string.
		SAXBuilder builder = new SAXBuilder();
		// 외부 엔티티 및 외부 DTD 로딩 차단
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		// Malformed XML throws here, and the exception reaches the caller.
		Document doc = builder.build(new StringReader(xml));
		root = doc.getRootElement();
	}
	
	/**
	 * 루트 Element를 반환한다
	 * @return root
	 */
	public Element getRootElement() {
		return root;
	}
	
	/**
	 * root 의 노드 목록을 가져온다
	 * @param name
	 * @return List<Element>
	 */
	public List<Element> getChildren(String name) {
		// Returns only direct children of root with this name, not deeper descendants.
		return root.getChildren(name);
	}
}
