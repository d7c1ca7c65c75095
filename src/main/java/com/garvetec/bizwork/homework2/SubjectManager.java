/*
 * Builds the homework-subject XML in the xml buffer from a settings map and a subject buffer given
 * to the constructor. getXML picks the path: a null subject buffer triggers a book-contents query
 * that is written out as RESULT, HOMEWORK, BOOK and CONTENTS elements; otherwise the subject
 * buffer is parsed with DOM, serialized again and wrapped in RESULT. For each content row, the
 * essay flag comes from the essay_ck string or from the user_setting XML fragment. Both paths
 * append to the same xml field and never clear it, so a second getXML call on one instance repeats
 * the output.
 */
package com.garvetec.bizwork.homework2;

import com.garvetec.bizwork.homework2.sql.SQLContentsInfo;
import com.garvetec.bizwork.util.MyDOMUtil;
import com.garvetec.core.util.CommonUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 숙제 과목 정보를 가져오는  데이터 처리 클래스
 *
 */


public class SubjectManager {

	/**
	 * Replaced by the constructor; a null value makes getXML take the query path.
	 */
	private StringBuilder homework_subject = new StringBuilder();
	private StringBuilder xml = new StringBuilder();//반환 XML
	/**
	 * Supplies contents_list, nrOpen, essay_ck and user_setting.
	 */
	private LinkedHashMap<String, Object> homeworkMap = new LinkedHashMap<String, Object>();

	/**
	 * 과목 정보를 처리하는 메소드
	 */
	private void makeHomeworkSubject(HttpServletRequest req, String contents_list) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		SQLContentsInfo contentsInfo = new SQLContentsInfo();
		String nrOpen = CommonUtil.objectNull(homeworkMap.get("nrOpen"));
		rowset = contentsInfo.getBookContentInfo(req, contents_list, nrOpen);

		xml.append("<RESULT>\n");
		xml.append("\t<HOMEWORK>\n");

		// Code of the BOOK element currently open; a new BOOK starts whenever the code changes
		// between consecutive rows, so each book's rows must arrive next to each other or that
		// book appears twice.
		String book_cd = "";
		// Declared outside the loop, so a row with newlearning other than Y reuses the level group
		// of the last Y row, or empty if none came before.
		String level_group_cd = "";

		for(int i=0; i<rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			String essay_yn = "N";
			String newlearning = temp.get("newlearning").toString();

			if(newlearning.equals("Y"))
			{
				level_group_cd = temp.get("level_group_cd").toString();
				String essay_ck = CommonUtil.objectNull(homeworkMap.get("essay_ck"));

				// The test is a substring match on the essay_ck string, so any content code found
				// anywhere in it sets the flag to Y.
				if(essay_ck.indexOf(temp.get("code").toString()) > -1)
					essay_yn = "Y";
			}
			else
				essay_yn = checkEssaySelect(temp.get("code").toString());

			if(!book_cd.equals(temp.get("book_cd"))) {
				if(!book_cd.equals(""))
					xml.append("\t\t</BOOK>\n");

				book_cd = (String)temp.get("book_cd");

				// Ampersands are replaced first so that the entities added by the later
				// replacements are not escaped a second time.
				xml.append("\t\t<BOOK code=\"" + book_cd + "\" book_name=\"" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\">\n");
			}

			xml.append("\t\t\t<CONTENTS>\n");
			xml.append("\t\t\t\t<RAWID>" + temp.get("rawid") + "</RAWID>\n");
			xml.append("\t\t\t\t<TITLE>" + temp.get("title").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</TITLE>\n");
			xml.append("\t\t\t\t<STUDY-TYPE code=\"" + temp.get("code") + "\">" + temp.get("study_name")  + "</STUDY-TYPE>\n");
			xml.append("\t\t\t\t<ESSAY_YN>" + essay_yn + "</ESSAY_YN>\n");
			xml.append("\t\t\t\t<LEVEL_GROUP_CD>" + level_group_cd + "</LEVEL_GROUP_CD>\n");
			xml.append("\t\t\t</CONTENTS>\n");
		}

		// Closes the last book only if one was opened; an empty result still produces an empty
		// HOMEWORK element.
		if(!book_cd.equals(""))
			xml.append("\t\t</BOOK>\n");
		xml.append("\t</HOMEWORK>\n");
		xml.append("</RESULT>\n");
	}

	/**
	 * 입력형 선택 여부를 선별해 내는 메소드
	 */
	private String checkEssaySelect(String study_cd) {
		// Looks first for an element named after the study code plus "_SELECT_STEP", for example
		// RD_SELECT_STEP for code RD; if none exists, it searches STUDYTYPE elements whose
		// TYPECODE equals the code and reads their first SELECT_STEP. A text containing "ES" gives
		// Y, other text gives N, and no match or a parse error gives an empty string.
		DocumentBuilder docBuilder = null;
		Document doc = null;
		String user_setting = homeworkMap.get("user_setting").toString();
		String returnVal = "";
		NodeList list_userSetting = null;
		Element subItem = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With DOCTYPE declarations disallowed, a setting that contains one fails to parse,
			// ends in the catch and yields the empty string.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//외부 엔티티 차단
			docBuilder = factory.newDocumentBuilder();

			try {
				// The setting is a fragment, so it is wrapped in USER_SET to give the parser a
				// single root element.
				doc = docBuilder.parse(new InputSource(new StringReader("<USER_SET>\n" + user_setting + "</USER_SET>\n")));

				list_userSetting = doc.getElementsByTagName(study_cd+"_SELECT_STEP");
				if(list_userSetting != null && list_userSetting.getLength() > 0) {
					returnVal = list_userSetting.item(0).getTextContent().indexOf("ES") != -1 ? "Y" : "N";
				}else {
					list_userSetting = doc.getElementsByTagName("STUDYTYPE");
					if(list_userSetting != null && list_userSetting.getLength() > 0) {
						for(int i=0; i<list_userSetting.getLength(); i++) {
							subItem = (Element) list_userSetting.item(i);
							if(study_cd.equals(subItem.getAttribute("TYPECODE"))) {
								list_userSetting = subItem.getElementsByTagName("SELECT_STEP");
								if(list_userSetting.getLength() > 0) {
									returnVal = (list_userSetting.item(0).getTextContent().indexOf("ES") != -1) ? "Y" : "N";
								}
							}
						}
					}
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return returnVal;
	}

	/**
	 * 숙제 과목 XML을 파싱한 후 다시 문자열로 변환하는 메소드
	 */
	public void checkHomeworkSubject() {
		// Needs a user_setting entry in the map. If either parse fails, the exception is printed
		// and homework_subject keeps its previous content.
		DocumentBuilder docBuilder = null;
		Document docHW = null;
		Document docUS = null;

		String user_setting = "";

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//외부 엔티티 차단
			docBuilder = factory.newDocumentBuilder();

			try {
				user_setting = "<USER_SET>\n" + homeworkMap.get("user_setting").toString() + "</USER_SET>\n";

				docHW = docBuilder.parse(new InputSource(new StringReader(homework_subject.toString())));
				docUS = docBuilder.parse(new InputSource(new StringReader(user_setting)));

				NodeList list_contents = docHW.getElementsByTagName("CONTENTS");
				MyDOMUtil myDom = new MyDOMUtil();
				// The subject buffer is replaced by the serialization of the parsed document.
				homework_subject =  myDom.document2string(docHW);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	public StringBuilder getXML(HttpServletRequest req) {
		if(homework_subject == null)
			makeHomeworkSubject(req, homeworkMap.get("contents_list").toString());
		else {
			checkHomeworkSubject();
			xml.append("<RESULT>\n");
			xml.append(homework_subject.toString().replaceAll("&", "&amp;"));
			xml.append("</RESULT>\n");
		}

		return xml;
	}

	/**
	 * Both arguments are stored as given; pass a null subject buffer to have getXML build the XML
	 * from contents_list.
	 */
	public SubjectManager(LinkedHashMap<String, Object> homeworkMap, StringBuilder homework_subject) {
		this.homeworkMap = homeworkMap;
		this.homework_subject = homework_subject;
	}

}
