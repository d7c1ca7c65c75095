/*
 * Converts per-class homework option rows from SQLHomeworkOptionInfo into XML, and parses XML back
 * into lists of maps. makeHomeworkOption loads rows into rowset and appends a RESULT document to
 * the xml buffer. getHomeworkOption2012 parses that buffer into one map per STUDY-TYPE, holding
 * CODE, SELECT_STEP, STUDY_OPTION and an OPT string of CODE_NAME^VALUE; pairs. makeStudyXML builds
 * and parses a single-STUDY-TYPE document the same way. getTemplate and getTemplate_nr pick an XML
 * source (caller setting, last saved setting or base template), walk its
 * FLOW/LOGICALSTEP/PHYSICALSTEP/OPTION tree and look up names and option rows. The xml buffer and
 * user_setting live on the instance and no method here resets them, so output builds up across
 * calls on one instance.
 */
package com.garvetec.bizwork.homework2;

import com.garvetec.bizwork.homework2.sql.SQLHomeworkOptionInfo;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.io.StringReader;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Homework Option Manager
 */
public class HomeworkOptionManager {
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Output buffer shared by the whole class. makeXML, makeStudyXML and step5BookList append to
	 * it. getHomeworkOption2012 and makeStudyXML parse all of its content. getHomeworkOption
	 * returns this same builder, and setHomeworkOption replaces it.
	 */
	private StringBuilder xml = new StringBuilder();
	/**
	 * Raw XML fragment set only by makeHomeworkOption, and only when the caller passes a non-empty
	 * value. While non-empty, makeXML omits every LAST_XML element and appends this fragment once
	 * before </RESULT>. getHomeworkOption2012 then skips its LAST_XML branch and searches the
	 * whole document for STUDYTYPE.
	 */
	private String user_setting = "";
	/**
	 * Rows from the last option query, one LinkedHashMap each, read by makeXML through keys such
	 * as study_type, grade_cd, book_name, lc_study_cd, newlearning and study_option. Several
	 * methods below declare a local rowset that shadows this field.
	 */
	private LinkedList rowset = new LinkedList();

	private Document doc = null;
	private DocumentBuilder docBuilder = null;
	
	/**
	 * Prepares a default DocumentBuilder in docBuilder. If configuration fails, the stack trace is
	 * printed and docBuilder stays null; construction still succeeds.
	 */
	public HomeworkOptionManager(){
		  try {
			docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * XML 변환
	 * 
	 * @param class_rawid
	 * @param nrOpen
	 */
	private void makeXML(String class_rawid, String nrOpen){
		// A separate instance serves only the selectOptLastTrx lookup below. That method reads no
		// instance state, so this one's xml buffer is not touched by it.
		HomeworkOptionManager optionMgr = new HomeworkOptionManager();
	    StringBuilder t_xml = new StringBuilder();
	    
	    String opt_version = "";
	    
	    // Appends to whatever xml already holds, so calling this twice on one instance leaves two
	    // RESULT roots in the buffer.
	    xml.append("<RESULT>\n");
	    for (int i = 0; i < rowset.size(); i++) {
	        LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
	        
	        // Only rows not marked newlearning "Y" produce a STUDY-TYPE block, and the others'
	        // study_option is skipped too. The rows of zone AN carry no newlearning.
	        if(!"Y".equals(temp.get("newlearning"))) {
	            xml.append("\t<STUDY-TYPE>\n");
	            xml.append("\t\t<CODE>"+temp.get("study_type")+"</CODE>\n");
	            xml.append("\t\t<GRADE-CD>"+temp.get("grade_cd")+"</GRADE-CD>\n");
                // toString is called on book_name, so each row must carry a non-null book_name or
                // the NullPointerException ends the call. Only this value goes through
                // replaceXMLEscape before being written.
                xml.append("\t\t<BOOK-LIST>"+CommonUtil.replaceXMLEscape(temp.get("book_name").toString())+"</BOOK-LIST>\n");	            
                xml.append("\t\t<LC_STUDY_CD>"+temp.get("lc_study_cd")+"</LC_STUDY_CD>\n");
                xml.append("\t\t<NEWLEARNING>"+temp.get("newlearning")+"</NEWLEARNING>\n");
                //일단 study type에 대한 장전이력을 확인한다.
                opt_version = "BASE";
                String t_xmlStr = "";
                String study_type_cd = temp.get("study_type").toString();
                // The literal OLD is passed as level_group_cd. An empty result means no stored
                // setting was found for this class and study type.
                t_xmlStr = optionMgr.selectOptLastTrx(study_type_cd, "OLD", class_rawid);
                // OPT_HOMEWORK_VERSION is LAST when a stored setting exists and BASE otherwise.
                // For example, an empty lookup leaves BASE.
                if(t_xmlStr.length()>0) opt_version = "LAST";
                // The stored XML is written unescaped inside LAST_XML, so its own elements such as
                // STUDYTYPE, SELECT_STEP and STUDYSTEP become children that the parsers read
                // later. When user_setting is set, this element is left out entirely.
                if(user_setting.equals("")) xml.append("<LAST_XML>"+t_xmlStr+"</LAST_XML>");
                xml.append("\t\t<OPT_HOMEWORK_VERSION>"+opt_version+"</OPT_HOMEWORK_VERSION>\n");
                xml.append("\t\t<CLASS_RAWID>"+class_rawid+"</CLASS_RAWID>\n");
                xml.append("\t</STUDY-TYPE>\n");
                // study_option is written after </STUDY-TYPE>, directly under RESULT. The parsers
                // look up per-code elements across the whole document by tag name, so elements
                // placed here are still found.
                xml.append("\t"+temp.get("study_option")+"\n");
	        }
	    }

	    // The user fragment is appended once, after all rows, not per study type.
	    if(!user_setting.equals("")) xml.append(user_setting);
	    
	    
	    xml.append("</RESULT>");
	    

	}
	
	/**
	 * Builds a RESULT with one STUDY-TYPE for study_type, appends it to the xml buffer, then
	 * parses the buffer into a list of maps. This follows the same rules as getHomeworkOption2012.
	 * setting_type LAST pulls the stored setting for class_rawid; any other value yields BASE with
	 * an empty LAST_XML.
	 */
	public LinkedList makeStudyXML(String setting_type, String study_type, String class_rawid) {
		HomeworkOptionManager optionMgr = new HomeworkOptionManager();
	    StringBuilder t_xml = new StringBuilder();
	    LinkedList list = new LinkedList();
	    
	    String opt_version = "";
	    
	    xml.append("<RESULT>\n");
	    xml.append("\t<STUDY-TYPE>\n");
	    xml.append("\t\t<CODE>"+study_type+"</CODE>\n");
	    
	    //일단 study type에 대한 장전이력을 확인한다.
	    opt_version = "BASE";
	    String t_xmlStr = "";
	    // Only LAST consults the stored setting. Any other setting_type keeps t_xmlStr empty, and
	    // the version stays BASE.
	    if(setting_type.equals("LAST")) {
	    	t_xmlStr = optionMgr.selectOptLastTrx(study_type, "OLD", class_rawid);
	    }
	    if(t_xmlStr.length()>0) opt_version = "LAST";
	    // LAST_XML is always written here, even when empty. This guarantees that the 2012 branch
	    // below finds an xmlItem.
	    xml.append("<LAST_XML>"+t_xmlStr+"</LAST_XML>");
	    xml.append("\t\t<OPT_HOMEWORK_VERSION>"+opt_version+"</OPT_HOMEWORK_VERSION>\n");
	    xml.append("\t\t<CLASS_RAWID>"+class_rawid+"</CLASS_RAWID>\n");
	    xml.append("\t</STUDY-TYPE>\n");
	    xml.append("</RESULT>");
	    String t_xmlStr2 = "";
	    LinkedList flow = new LinkedList();
	    // The parse covers everything in xml, not just what was appended above, so the buffer is
	    // expected to be empty on entry. A second root element makes parse throw, and the catch
	    // then returns an empty list.
	    t_xmlStr2 = xml.toString();
	    
	    DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		InputSource t_is = new InputSource();
	    Document doc = null;
	    NodeList t_nodes = null;
	    NodeList opt_nodes = null;
	    NodeList nameElement = null;
	    NodeList subElement1 = null;
	    
	    Node t_node = null;
	    
	    
	    Element t_element = null;
	    Element xmlItem = null;
	    Element subItem = null;
	    
	    
	    try{
	    	factory = DocumentBuilderFactory.newInstance();
	    	// 외부 엔티티 로딩 차단
	    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			t_is = new InputSource();
	        t_is.setCharacterStream(new StringReader(t_xmlStr2));
	        
	        doc = builder.parse(t_is);
	        
	        String xmlVar = "";
	        // 12개월 과정용 2012 버전 XML 여부를 판단한다.
	        if(AppConfig.getInstance().getOrgCd().equals("AC")) {
		        if(doc.getElementsByTagName("STUDYSTEPS").getLength()>0) {
		        	xmlVar = "xml.2012";
		        }
	        }
	        			
	        t_nodes = doc.getElementsByTagName("STUDY-TYPE");
			int t_len = t_nodes.getLength();
			for (int i = 0; i < t_len; i++) {
				LinkedHashMap temp = new LinkedHashMap();
				String code = "";
				
			     t_element = (Element) t_nodes.item(i);
			     nameElement = t_element.getElementsByTagName("CODE");
			     subItem = (Element)nameElement.item(0);
			     if(subItem != null) {
				     subElement1 = subItem.getChildNodes();
				     // An empty CODE element has no child, so item(0) is null. The resulting
				     // exception ends the whole loop in the outer catch, and the list built so far
				     // is returned.
				     code = subElement1.item(0).getNodeValue();
				     temp.put("CODE", code);
			     }
			     
			     nameElement = t_element.getElementsByTagName("OPT_HOMEWORK_VERSION");
			     subItem = (Element)nameElement.item(0);
			     if(subItem != null) {
				     subElement1 = subItem.getChildNodes();
				     temp.put("OPT_HOMEWORK_VERSION", subElement1.item(0).getNodeValue());
			     }
			     
			     // The 2012 path reads options from the stored setting inside this STUDY-TYPE's
			     // LAST_XML. Every other document uses the per-code elements named
			     // <CODE>_SELECT_STEP, <CODE>_OPT and so on.
			     if(xmlVar.equals("xml.2012")) {
			    	 nameElement = t_element.getElementsByTagName("LAST_XML");
					 xmlItem = (Element)nameElement.item(0);
					 
					 if(xmlItem != null) {
						 NodeList studytypeList = xmlItem.getElementsByTagName("STUDYTYPE");
						 
						 // Only the first STUDYTYPE inside LAST_XML is used. When none exists, the
						 // map is added with just CODE and OPT_HOMEWORK_VERSION.
						 subItem = (Element)studytypeList.item(0);

						 if(subItem != null) {
							 String STUDY_TYPE_CD = subItem.getAttribute("TYPECODE");
							 
							 // SELECT_STEP is taken from the first such element anywhere under
							 // LAST_XML. When that element is empty, no SELECT_STEP key is set.
							 Element select_step = (Element)xmlItem.getElementsByTagName("SELECT_STEP").item(0);
							 if(select_step.getChildNodes().item(0) != null) {
								 temp.put("SELECT_STEP", select_step.getChildNodes().item(0).getNodeValue());
							 }
							 String opt = "";
							 opt_nodes = subItem.getElementsByTagName("STUDYSTEP");
							 				 
							 // Each SUB_CATEGORY under a STUDYSTEP becomes one
							 // <CODE>_<name>^<VALUE>; entry. For example, CODE X1, STEPCODE DT,
							 // NAME BLANK_RATE and VALUE 30 give X1_DICTATION_RATE^30;. t_element
							 // is overwritten here, but the outer loop reloads it on its next
							 // pass, and the lookups after this loop use doc.
							 for(int j=0;j<opt_nodes.getLength();j++) {
								 t_element = (Element) opt_nodes.item(j);
								 String STEPCODE = t_element.getAttribute("STEPCODE");
								 
								 nameElement = t_element.getElementsByTagName("SUB_CATEGORY");
								 for(int k=0;k<nameElement.getLength();k++) {
									 subItem=(Element)nameElement.item(k);
									 
									 if(subItem != null) {
										 String name = subItem.getAttribute("NAME");
										 String value = subItem.getAttribute("VALUE");
										 
										 // 스텝 코드별 옵션 이름으로 변환한다.
										 String nodeName = "";
										 // For VC, only RATE_CD is renamed. Other VC names, and
										 // step codes outside the six handled here, leave nodeName
										 // empty, producing entries such as X1_^30;.
										 if(STEPCODE.equals("VC")) {
											 if(name.equals("RATE_CD")) {
												 nodeName = "WORD_RATE_CD";
											 }
										 }else if(STEPCODE.equals("LC")) {
											 nodeName = STEPCODE+"_"+name;
										}
										 else if(STEPCODE.equals("DT")) {
											 nodeName = "DICTATION_"+name;
 											 if(name.equals("BLANK_RATE")) {
												 nodeName = "DICTATION_RATE";
											 }
										 }
										 else if(STEPCODE.equals("SP")) {
 											 nodeName = "SPEAKING_"+name;
											 if(name.equals("BLANK_RATE")) {
												 nodeName = "SPEAKING_RATE";
											 } 
										 }
										 else if(STEPCODE.equals("TL")) {
 											 nodeName = "TRANSLATION_"+name;
											 if(name.equals("MATCHING_RATE")) {
												 nodeName = "TRANSLATION_RATE";
											 }
										 }
										 else if(STEPCODE.equals("CP")) {
 											 nodeName = "COMPOSITION_"+name;
											 if(name.equals("BLANK_RATE")) {
												 nodeName = "COMPOSITION_RATE";
											 }
										 };
										 // Entries are joined with no separator other than the
										 // trailing semicolon, so the finished string always ends
										 // with ; when at least one entry exists.
										 opt += temp.get("CODE").toString()+"_"+nodeName+"^"+value+";";
									 }
								 }								 
							 };
							 temp.put("OPT", opt);
							 // Looked up across the whole document by the CODE prefix. This
							 // matches the study_option content that makeXML writes under RESULT.
							 nameElement = doc.getElementsByTagName(temp.get("CODE").toString()+"_STUDY_OPTION");
						 	 subItem = (Element)nameElement.item(0);
						 	if(subItem != null) {
								 if(subItem.getChildNodes().item(0) != null) temp.put("STUDY_OPTION",subItem.getChildNodes().item(0).getNodeValue());
							 }
							 
							 // Stored under the key <CODE>_OPT_HOMEWORK_VERSION, separate from the
							 // plain OPT_HOMEWORK_VERSION key read from STUDY-TYPE.
							 nameElement = doc.getElementsByTagName(temp.get("CODE").toString()+"_OPT_HOMEWORK_VERSION");
						 	 subItem = (Element)nameElement.item(0);
						 	if(subItem != null) {
								 if(subItem.getChildNodes().item(0) != null) temp.put(temp.get("CODE").toString()+"_OPT_HOMEWORK_VERSION",subItem.getChildNodes().item(0).getNodeValue());
							 }
						 	
							 list.add(temp);
							
						 }else {
							 list.add(temp);
						 }
					 }
			     }else {
			    	 // CODE별 상세정보에 대해 새로 만든다.
				     nameElement = doc.getElementsByTagName(temp.get("CODE").toString()+"_SELECT_STEP");
				 	 // The first element named <CODE>_SELECT_STEP supplies the value. When it
				 	 // exists but is empty, SELECT_STEP is not set, and no fallback is tried.
				 	 subItem = (Element)nameElement.item(0);
				     if(subItem != null) {
					     subElement1 = subItem.getChildNodes();
					     if(subElement1.item(0) != null) temp.put("SELECT_STEP", subElement1.item(0).getNodeValue());							     
				     }else {
				    	 // select_step이 없으면 과정 노드의 속성으로 합성한다.
				    	 nameElement = doc.getElementsByTagName(temp.get("CODE").toString());
					 	 subItem = (Element)nameElement.item(0);
					 	 
					 	 if(subItem != null) {
					    	 // Each step code whose attribute on the element named after CODE
					    	 // equals 1 is collected. A comma follows every code except FL, the
					    	 // last in this array. For example, VC=1 and DT=1 give VC,DT, with a
					    	 // trailing comma, while adding FL=1 gives VC,DT,FL.
					    	 String[] select_step2 = {"VC","LC","DT","SP","TL","CP","RQ","ES","FL"};
					     	 
				    		 String value = "";
				    		 for(int s=0;s<select_step2.length;s++) {
				    			 String index = subItem.getAttribute(select_step2[s]);
				    			 
				    			 if(index.equals("1")) {
				    				 if(s<select_step2.length-1) {
				    					 value = value.concat(select_step2[s]).concat(",");
				    				 }
				    				 else {
				    					 value = value.concat(select_step2[s]);
				    				 }
				    			 }
				    		 }
				    		 temp.put("SELECT_STEP", value);
						}
				     }
				     
				     String opt = "";
					 // Every <CODE>_OPT element in the document contributes its child elements as
					 // <CODE>_<tag>^<text>; entries.
					 opt_nodes = doc.getElementsByTagName(temp.get("CODE").toString()+"_OPT");
					 
					 if(opt_nodes != null) {
						 for(int j=0;j<opt_nodes.getLength();j++) {
					    	 t_element = (Element) opt_nodes.item(j);
					    	
					    	 for (int k = 0; k < t_element.getChildNodes().getLength(); k++) {
					    		 // Children are reached as the next sibling of the child at k, so
					    		 // a child is read only when some node precedes it. With
					    		 // whitespace between tags, every element follows a text node and
					    		 // is read once. The text nodes themselves match no tag named
					    		 // #text and are skipped. An element with no node before it is not
					    		 // read.
					    		 Node sibli = t_element.getChildNodes().item(k).getNextSibling();
					    		 if(sibli != null) {
						    		 String dataName = sibli.getNodeName();
						    		 nameElement = t_element.getElementsByTagName(dataName);
						    		 subItem = (Element)nameElement.item(0);
						    		 
						    		 if(subItem != null) {
						    			 subElement1 = subItem.getChildNodes();
						    			 // The value is the first child's text. An empty element
						    			 // makes item(0) null, and the exception ends parsing in
						    			 // the outer catch.
						    			 String dataValue = subElement1.item(0).getNodeValue();
						    			 opt += temp.get("CODE").toString()+"_"+dataName+"^"+dataValue+";";
						    		 }
					    		 }
					    	 }
					     };
					     
					     // Used only when no <CODE>_OPT element exists. Values then come from the
					     // value attribute of elements under any DETAIL_STUDY in the document, not
					     // only under this code.
					     if(opt_nodes.getLength() == 0){
					    	 opt_nodes = doc.getElementsByTagName("DETAIL_STUDY");
						     for(int j=0;j<opt_nodes.getLength();j++) {
						    	 t_element = (Element) opt_nodes.item(j);
						    	
						    	 for (int k = 0; k < t_element.getChildNodes().getLength(); k++) {
						    		 Node sibli = t_element.getChildNodes().item(k).getNextSibling();
						    		 if(sibli != null) {
							    		 String dataName = sibli.getNodeName();
							    		 nameElement = t_element.getElementsByTagName(dataName);
							    		 subItem = (Element)nameElement.item(0);
							    		 
							    		 if(subItem != null) {
							    			 String dataValue = subItem.getAttribute("value");
							    			 opt += temp.get("CODE").toString()+"_"+dataName+"^"+dataValue+";";
							    		 }
						    		 }
						    	 }
						     }
					     }
					     
					     temp.put("OPT", opt);
					 }
				     
				     // STUDY_OPTION is set only when <CODE>_STUDY_OPTION exists and has a first
				     // child.
				     nameElement = doc.getElementsByTagName(temp.get("CODE").toString()+"_STUDY_OPTION");
				 	 subItem = (Element)nameElement.item(0);
				 	if(subItem != null) {
						 if(subItem.getChildNodes().item(0) != null) temp.put("STUDY_OPTION",subItem.getChildNodes().item(0).getNodeValue());
					 }
				 	
				 	 list.add(temp);
			     }
			     
			};
			
	    }catch(Exception e) {
	    	e.printStackTrace();
	    };
		
		// Holds one map per processed STUDY-TYPE. After a parse or lookup failure, it holds only
		// the maps added before the exception.
		return list;
	}
	
    
    
    /** 
     * NEW Homework SQL 호출 
     * **/
    public void makeHomeworkOption(String nrOpen, String contents_list, String class_rawid, Object user_setting, String study_zone_cd, String academy_rawid, HttpServletRequest req) {
    	// Entry point for building the option XML. It runs the query, keeps any user setting, then
    	// makeXML appends the result to the xml buffer.
    	SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
    	
    	// Zone AN uses its own query without nrOpen, academy_rawid or req. A null study_zone_cd
    	// falls through to the general query.
    	if(study_zone_cd != null && study_zone_cd.equals("AN")) {
    		rowset = optionInfo.getOptionInfoAN(contents_list, class_rawid);
    	}else {
    		rowset = optionInfo.getOptionInfo(contents_list, class_rawid, nrOpen, academy_rawid, req);
    	}
    	
        // Only a non-empty setting replaces the field. An earlier value on the same instance
        // therefore survives a later call that passes null or an empty string.
        if(user_setting != null && !user_setting.toString().equals("")) this.user_setting = user_setting.toString();
        
        makeXML(class_rawid, nrOpen);
    }

    
    /**  
     * 액션스텝 교재명 추가
     * **/
	public StringBuilder step5BookList(String contents_list,String class_rawid,String nrOpen,String academy_rawid,HttpServletRequest req) {
    	// Reloads rowset with the general query and appends one <study_type>_BOOK-LIST element per
    	// row to the shared buffer, without a RESULT wrapper.
    	SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
    	 
    	rowset = optionInfo.getOptionInfo(contents_list, class_rawid, nrOpen, academy_rawid, req);
    	
    	for (int i = 0; i < rowset.size(); i++) {
            LinkedHashMap temp = (LinkedHashMap)rowset.get(i); 
            // For example, a row with study_type X1 produces <X1_BOOK-LIST>name</X1_BOOK-LIST>.
            // Unlike makeXML, book_name is written here without replaceXMLEscape.
            xml.append("\t\t<"+temp.get("study_type")+"_BOOK-LIST>"+temp.get("book_name")+"</"+temp.get("study_type")+"_BOOK-LIST>\n");
        }
    	// Returns the shared buffer itself, so later appends on this instance also show up in the
    	// builder the caller holds.
    	return xml;
    }
    
    // ----------------------------------------------------
	// getter, setter
	// ----------------------------------------------------
	public StringBuilder getHomeworkOption(){
        // Returns the live buffer, not a snapshot.
        return xml;
    }     
	
	/**
	 * Replaces the buffer, for example to load XML that getHomeworkOption2012 will parse. The
	 * given builder is used directly, so later appends go into the caller's object.
	 */
	public void setHomeworkOption(StringBuilder result) {
		xml = result;
	}
	
	/**
     * 2012년도 목데이터 가공
     * 
     * @return linkedlist
     */
    public LinkedList getHomeworkOption2012() {
    	// Parses the xml buffer into one map per STUDY-TYPE element. The buffer must hold a single
    	// well-formed document, such as the one makeXML writes. Any exception is printed, and the
    	// list built so far is returned.
    	LinkedList list = new LinkedList();
    	LinkedList flow = new LinkedList();
    	String t_xmlStr = xml.toString();
    	
    	DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null; 
		InputSource t_is = new InputSource();
	    Document doc = null;
	    NodeList t_nodes = null;
	    NodeList opt_nodes = null;
	    NodeList nameElement = null;
	    NodeList subElement1 = null;
	    
	    Node t_node = null;
	    
	    Element t_element = null;
	    Element xmlItem = null;
	    Element subItem = null;
	    try{
			factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티 로딩 차단
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			t_is = new InputSource();
	        t_is.setCharacterStream(new StringReader(t_xmlStr));
	        
	        doc = builder.parse(t_is);
	        
	        String xmlVar = "";
	        // Same 2012 test as in makeStudyXML: org code AC plus at least one STUDYSTEPS element
	        // anywhere in the document.
	        if(AppConfig.getInstance().getOrgCd().equals("AC")) {
		        if(doc.getElementsByTagName("STUDYSTEPS").getLength()>0) {
		        	xmlVar = "xml.2012";
		        }
	        }
	        			
	        t_nodes = doc.getElementsByTagName("STUDY-TYPE");
			int t_len = t_nodes.getLength();
			for (int i = 0; i < t_len; i++) {
				LinkedHashMap temp = new LinkedHashMap();
				String code = "";
				
			     t_element = (Element) t_nodes.item(i);
			     
			     nameElement = t_element.getElementsByTagName("CODE");
			     subItem = (Element)nameElement.item(0);
			     if(subItem != null) {
				     subElement1 = subItem.getChildNodes();
				     // Like the fields read below, this calls getNodeValue on the first child
				     // unguarded. An empty CODE, GRADE-CD, BOOK-LIST, OPT_HOMEWORK_VERSION or
				     // CLASS_RAWID ends parsing through the outer catch, while an empty
				     // LC_STUDY_CD is simply skipped.
				     code = subElement1.item(0).getNodeValue();
				     temp.put("CODE", code);
			     }
			     
			     nameElement = t_element.getElementsByTagName("GRADE-CD");
			     subItem = (Element)nameElement.item(0);
			     if(subItem != null){			     
				     subElement1 = subItem.getChildNodes();
				     temp.put("GRADE_CD", subElement1.item(0).getNodeValue());
			     }
			     
			     nameElement = t_element.getElementsByTagName("BOOK-LIST");
			     subItem = (Element)nameElement.item(0);
			     if(subItem != null){
				     subElement1 = subItem.getChildNodes();
				     temp.put("BOOK_LIST", subElement1.item(0).getNodeValue());
			     }
			     
			     nameElement = t_element.getElementsByTagName("LC_STUDY_CD");
			     subItem = (Element)nameElement.item(0);
				 if(subItem != null){
					 subElement1 = subItem.getChildNodes();
					 if(subElement1.item(0) != null) temp.put("LC_STUDY_CD", subElement1.item(0).getNodeValue());
				 }
			     
			     
			     // Read from the first STUDY-TYPE-LIST element of the whole document, so every map
			     // receives the same value.
			     nameElement = doc.getElementsByTagName("STUDY-TYPE-LIST");
			     subItem = (Element)nameElement.item(0);
			     if(subItem != null){
				     subElement1 = subItem.getChildNodes();
				     temp.put("STUDY-TYPE-LIST", subElement1.item(0).getNodeValue());
			     }
			     nameElement = t_element.getElementsByTagName("OPT_HOMEWORK_VERSION");
			     subItem = (Element)nameElement.item(0);
			     if(subItem != null) {
				     subElement1 = subItem.getChildNodes();
				     temp.put("OPT_HOMEWORK_VERSION", subElement1.item(0).getNodeValue());
			     }
			     
			     nameElement = t_element.getElementsByTagName("CLASS_RAWID");
			     subItem = (Element)nameElement.item(0);
			     if(subItem != null) {
				     subElement1 = subItem.getChildNodes();
				     temp.put("CLASS_RAWID", subElement1.item(0).getNodeValue());
			     }
			     
			     // Non-2012 documents take the same per-code path as makeStudyXML. The select-step
			     // array here includes FL, and the OPT string is built from <CODE>_OPT, falling
			     // back to DETAIL_STUDY.
			     if(xmlVar.equals("")) {
				     // A STUDY-TYPE without CODE leaves temp.get("CODE") null, so the
				     // NullPointerException here ends the loop through the outer catch.
				     nameElement = doc.getElementsByTagName(temp.get("CODE").toString()+"_SELECT_STEP");
				 	 subItem = (Element)nameElement.item(0);
				     if(subItem != null) {
					     subElement1 = subItem.getChildNodes();
					     if(subElement1.item(0) != null) temp.put("SELECT_STEP", subElement1.item(0).getNodeValue());							     
				     }else {
				    	 // select_step이 없으면 과정 노드의 속성으로 합성한다.
				    	 nameElement = doc.getElementsByTagName(temp.get("CODE").toString());
					 	 subItem = (Element)nameElement.item(0);
					 	 
					 	 if(subItem != null) {
					    	 String[] select_step2 = {"VC","LC","DT","SP","TL","CP","RQ","ES","FL"};

					     	 String value = "";
				    		 for(int s=0;s<select_step2.length;s++) {
				    			 String index = subItem.getAttribute(select_step2[s]);
				    			 
				    			 if(index.equals("1")) {
				    				 if(s<select_step2.length-1) {
				    					 value = value.concat(select_step2[s]).concat(",");
				    				 }
				    				 else {
				    					 value = value.concat(select_step2[s]);
				    				 }
				    			 }
				    		 }
				    		 temp.put("SELECT_STEP", value);
						}
				     }
				     
				     String opt = "";
					 opt_nodes = doc.getElementsByTagName(temp.get("CODE").toString()+"_OPT");
					 
					 if(opt_nodes != null) {
						 for(int j=0;j<opt_nodes.getLength();j++) {
					    	 t_element = (Element) opt_nodes.item(j);
					    	
					    	 for (int k = 0; k < t_element.getChildNodes().getLength(); k++) {
					    		 // Reads each child through its predecessor's next sibling. For
					    		 // example, <A>5</A> and <B>2</B> separated by whitespace give
					    		 // X1_A^5;X1_B^2; for CODE X1.
					    		 Node sibli = t_element.getChildNodes().item(k).getNextSibling();
					    		 if(sibli != null) {
						    		 String dataName = sibli.getNodeName();
						    		 nameElement = t_element.getElementsByTagName(dataName);
						    		 subItem = (Element)nameElement.item(0);
						    		 if(subItem != null){
						    			 subElement1 = subItem.getChildNodes();
						    			 String dataValue = subElement1.item(0).getNodeValue();
						    			 opt += temp.get("CODE").toString()+"_"+dataName+"^"+dataValue+";";
						    		 }
					    		 }
					    	 }
					     };
					     
					     // DETAIL_STUDY entries use the value attribute rather than element text,
					     // and they are gathered document-wide.
					     if(opt_nodes.getLength() == 0){
					    	 opt_nodes = doc.getElementsByTagName("DETAIL_STUDY");
						     for(int j=0;j<opt_nodes.getLength();j++) {
						    	 t_element = (Element) opt_nodes.item(j);
						    	
						    	 for (int k = 0; k < t_element.getChildNodes().getLength(); k++) {
						    		 Node sibli = t_element.getChildNodes().item(k).getNextSibling();
						    		 if(sibli!=null) {
							    		 String dataName = sibli.getNodeName();
							    		 nameElement = t_element.getElementsByTagName(dataName);
							    		 subItem = (Element)nameElement.item(0);
							    		 if(subItem != null){
							    			 String dataValue = subItem.getAttribute("value");
							    			 opt += temp.get("CODE").toString()+"_"+dataName+"^"+dataValue+";";
							    		 }
						    		 }
						    	 }
						     }
					     }
					     
					     temp.put("OPT", opt);
					 }
				     
				     nameElement = doc.getElementsByTagName(temp.get("CODE").toString()+"_STUDY_OPTION");
				 	 subItem = (Element)nameElement.item(0);
				 	if(subItem != null){
						 if(subItem.getChildNodes().item(0) != null) temp.put("STUDY_OPTION",subItem.getChildNodes().item(0).getNodeValue());
					 }
				 	
				 	 list.add(temp);
			     }else{
			    	 // The 2012 path has three cases. If a stored setting is present and no user
			    	 // setting was merged, it is read. Otherwise, STUDYTYPE elements anywhere in
			    	 // the document are matched by TYPECODE. If none exist, options are
			    	 // synthesized from element attributes.
			    	 nameElement = t_element.getElementsByTagName("LAST_XML");
			    	 xmlItem = (Element)nameElement.item(0);
			    	 
			    	 // user_setting is checked because makeXML leaves out LAST_XML while a user
			    	 // setting is set. In that case the user fragment's STUDYTYPE elements are
			    	 // read by the next branch instead.
			    	 if(user_setting.equals("") && xmlItem != null) {	// last_xml 존재
			    		 NodeList studytypeList = xmlItem.getElementsByTagName("STUDYTYPE");
			    		 
			    		 subItem = (Element)studytypeList.item(0);
			    		 
			    		 if(subItem != null) {
			    			 String STUDY_TYPE_CD = subItem.getAttribute("TYPECODE");
			    			 
			    			 // An empty SELECT_STEP is stored as "", unlike makeStudyXML, which
			    			 // leaves the key unset.
			    			 Element select_step = (Element)xmlItem.getElementsByTagName("SELECT_STEP").item(0);
			    			 if(select_step.getChildNodes().item(0) == null) {
			    				 temp.put("SELECT_STEP","");
			    			 }else {
			    				 temp.put("SELECT_STEP",select_step.getChildNodes().item(0).getNodeValue());
			    			 }
			    			 
			    			 String opt = "";
			    			 // Uses the same step-code renaming as makeStudyXML. For example,
			    			 // STEPCODE TL with NAME MATCHING_RATE and VALUE 80 gives
			    			 // <CODE>_TRANSLATION_RATE^80;.
			    			 opt_nodes = subItem.getElementsByTagName("STUDYSTEP");
			    			 
			    			 for(int j=0;j<opt_nodes.getLength();j++) {
								 t_element = (Element) opt_nodes.item(j);
								 String STEPCODE = t_element.getAttribute("STEPCODE");
								 
								 nameElement = t_element.getElementsByTagName("SUB_CATEGORY");
								 for(int k=0;k<nameElement.getLength();k++) {
									 subItem=(Element)nameElement.item(k);
									 
									 if(subItem != null) {
										 String name = subItem.getAttribute("NAME");
										 String value = subItem.getAttribute("VALUE");
										 
										 // 스텝 코드별 옵션 이름으로 변환한다.
										 String nodeName = "";
										 if(STEPCODE.equals("VC")) {
											 if(name.equals("RATE_CD")) {
												 nodeName = "WORD_RATE_CD";
											 }
										 }else if(STEPCODE.equals("LC")) {
											 nodeName = STEPCODE+"_"+name;
										}
										 else if(STEPCODE.equals("DT")) {
											 nodeName = "DICTATION_"+name;
											 if(name.equals("BLANK_RATE")) {
												 nodeName = "DICTATION_RATE";
											 }
										 }
										 else if(STEPCODE.equals("SP")) {
											 nodeName = "SPEAKING_"+name;
											 if(name.equals("BLANK_RATE")) {
												 nodeName = "SPEAKING_RATE";
											 } 
										 }
										 else if(STEPCODE.equals("TL")) {
											 nodeName = "TRANSLATION_"+name;
											 if(name.equals("MATCHING_RATE")) {
												 nodeName = "TRANSLATION_RATE";
											 }
										 }
										 else if(STEPCODE.equals("CP")) {
											 nodeName = "COMPOSITION_"+name;
											 if(name.equals("BLANK_RATE")) {
												 nodeName = "COMPOSITION_RATE";
											 }
										 };
										 opt += temp.get("CODE").toString()+"_"+nodeName+"^"+value+";";
									 }
								 }								 
							 };
							 temp.put("OPT", opt);
							 nameElement = doc.getElementsByTagName(temp.get("CODE").toString()+"_STUDY_OPTION");
						 	 subItem = (Element)nameElement.item(0);
						 	if(subItem != null) {
								 if(subItem.getChildNodes().item(0) != null) temp.put("STUDY_OPTION",subItem.getChildNodes().item(0).getNodeValue());
							 }
			    			 
			    			 list.add(temp);
			    		 }else {
			    			 list.add(temp);
			    		 }
			    	 }else{
				    	 // Searches the whole document, which includes any user_setting fragment
				    	 // or study_option content appended by makeXML.
				    	 NodeList studytypeList = doc.getElementsByTagName("STUDYTYPE");
				    	 
				    	 if(studytypeList.getLength()>0){
			    			// 2012년도 기본 데이터일 경우
			    			for(int m=0;m<studytypeList.getLength();m++) {
				    			 subItem = (Element)studytypeList.item(m);
				    			 
					    		 String TYPECODE = subItem.getAttribute("TYPECODE");
					    		 // Only STUDYTYPE elements whose TYPECODE equals this CODE
					    		 // contribute. If none match, the map is never added. If several
					    		 // match, the same map object is added once per match, with
					    		 // SELECT_STEP and OPT overwritten by the last match.
					    		 if(code.equals(TYPECODE)) {
					    			 Element select_step = (Element)subItem.getElementsByTagName("SELECT_STEP").item(0);
					    			 
					    			 if(select_step.getChildNodes().item(0) == null) {
					    				 temp.put("SELECT_STEP","");
					    			 }else {
					    				 temp.put("SELECT_STEP",select_step.getChildNodes().item(0).getNodeValue());
					    			 }
					    			 
					    			 // SETTING_VERSION is read only on this path. An empty element
					    			 // makes item(0) null, and parsing ends in the outer catch.
					    			 Element setting_version = (Element)subItem.getElementsByTagName("SETTING_VERSION").item(0);
					    			 if(setting_version != null) temp.put("SETTING_VERSION",setting_version.getChildNodes().item(0).getNodeValue());
					    			 
					    			 String opt = "";
					    			 
					    			 opt_nodes = subItem.getElementsByTagName("STUDYSTEP");
					    			 
					    			 for(int j=0;j<opt_nodes.getLength();j++) {
										 t_element = (Element) opt_nodes.item(j);
										 String STEPCODE = t_element.getAttribute("STEPCODE");
										 
										 nameElement = t_element.getElementsByTagName("SUB_CATEGORY");
										 for(int k=0;k<nameElement.getLength();k++) {
											 subItem=(Element)nameElement.item(k);
											 
											 if(subItem != null) {
												 String name = subItem.getAttribute("NAME");
												 String value = subItem.getAttribute("VALUE");
												 
												 // 스텝 코드별 옵션 이름으로 변환한다.
												 String nodeName = "";
												 if(STEPCODE.equals("VC")) {
													 if(name.equals("RATE_CD")) {
														 nodeName = "WORD_RATE_CD";
													 }
												 }else if(STEPCODE.equals("LC")) {
													 nodeName = STEPCODE+"_"+name;
												}
												 else if(STEPCODE.equals("DT")) {
													 nodeName = "DICTATION_"+name;
													 if(name.equals("BLANK_RATE")) {
														 nodeName = "DICTATION_RATE";
													 }
												 }
												 else if(STEPCODE.equals("SP")) {
													 nodeName = "SPEAKING_"+name;
													 if(name.equals("BLANK_RATE")) {
														 nodeName = "SPEAKING_RATE";
													 } 
												 }
												 else if(STEPCODE.equals("TL")) {
													 nodeName = "TRANSLATION_"+name;
													 if(name.equals("MATCHING_RATE")) {
														 nodeName = "TRANSLATION_RATE";
													 }
												 }
												 else if(STEPCODE.equals("CP")) {
													 nodeName = "COMPOSITION_"+name;
													 if(name.equals("BLANK_RATE")) {
														 nodeName = "COMPOSITION_RATE";
													 }
												 };
												 opt += temp.get("CODE").toString()+"_"+nodeName+"^"+value+";";
											 }
										 }								 
									 };
									 temp.put("OPT", opt);
									 nameElement = doc.getElementsByTagName(temp.get("CODE").toString()+"_STUDY_OPTION");
								 	 subItem = (Element)nameElement.item(0);
								 	if(subItem != null) {
										 if(subItem.getChildNodes().item(0) != null) temp.put("STUDY_OPTION",subItem.getChildNodes().item(0).getNodeValue());
									 }
					    			 
					    			 list.add(temp);
					    		}
					    	}
				    	 }else{
				    		 // Fallback when the document has STUDYSTEPS but no STUDYTYPE.
				    		 // SELECT_STEP is synthesized from attributes on the element named
				    		 // after CODE.
				    		 nameElement = doc.getElementsByTagName(temp.get("CODE").toString());
						 	 subItem = (Element)nameElement.item(0);
						 	 
						 	 if(subItem != null) {
						    	 // This array omits FL, so the comma rule follows ES instead. For
						    	 // example, VC=1 and ES=1 give VC,ES with no trailing comma.
						    	 String[] select_step2 = {"VC","LC","DT","SP","TL","CP","RQ","ES"};
						    	 
					    		 String value = "";
					    		 for(int s=0;s<select_step2.length;s++) {
					    			 String index = subItem.getAttribute(select_step2[s]);

					    			 if(index.equals("1")) {
					    				 if(s<select_step2.length-1) {
					    					 value = value.concat(select_step2[s]).concat(",");
					    				 }
					    				 else {
					    					 value = value.concat(select_step2[s]);
					    				 }
					    			 }
					    		 }
					    		 temp.put("SELECT_STEP", value);
						    }
						    	
						    String opt = "";
						    // Every STUDYSTEP in the document is read here, not only those
						    // belonging to this CODE, so each map receives the same entries under
						    // its own CODE prefix.
						    opt_nodes = doc.getElementsByTagName("STUDYSTEP");
						    	 
						    for(int j=0;j<opt_nodes.getLength();j++) {
								 t_element = (Element) opt_nodes.item(j);
								 String STEPCODE = t_element.getAttribute("STEPCODE");
								 
								 nameElement = t_element.getElementsByTagName("SUB_CATEGORY");
								 for(int k=0;k<nameElement.getLength();k++) {
									 subItem=(Element)nameElement.item(k);
									 
									 if(subItem != null) {
										 String name = subItem.getAttribute("NAME");
										 String value = subItem.getAttribute("VALUE");
										 
										 // 스텝 코드별 옵션 이름으로 변환한다.
										 String nodeName = "";
										 if(STEPCODE.equals("VC")) {
											 if(name.equals("RATE_CD")) {
												 nodeName = "WORD_RATE_CD";
											 }
										 }else if(STEPCODE.equals("LC")) {
											 nodeName = STEPCODE+"_"+name;
										}
										 else if(STEPCODE.equals("DT")) {
											 nodeName = "DICTATION_"+name;
											 if(name.equals("BLANK_RATE")) {
												 nodeName = "DICTATION_RATE";
											 }
										 }
										 else if(STEPCODE.equals("SP")) {
											 nodeName = "SPEAKING_"+name;
											 if(name.equals("BLANK_RATE")) {
												 nodeName = "SPEAKING_RATE";
											 } 
										 }
										 else if(STEPCODE.equals("TL")) {
											 nodeName = "TRANSLATION_"+name;
											 if(name.equals("MATCHING_RATE")) {
												 nodeName = "TRANSLATION_RATE";
											 }
										 }
										 else if(STEPCODE.equals("CP")) {
											 nodeName = "COMPOSITION_"+name;
											 if(name.equals("BLANK_RATE")) {
												 nodeName = "COMPOSITION_RATE";
											 }
										 };
										 opt += temp.get("CODE").toString()+"_"+nodeName+"^"+value+";";
									 }
								 }								 
						    };
						    temp.put("OPT", opt);
							 nameElement = doc.getElementsByTagName(temp.get("CODE").toString()+"_STUDY_OPTION");
						 	 subItem = (Element)nameElement.item(0);
						 	if(subItem != null){
								 if(subItem.getChildNodes().item(0) != null) temp.put("STUDY_OPTION",subItem.getChildNodes().item(0).getNodeValue());
							 }
								 
							 list.add(temp);
				    	 }
			    	 }
			     }
			         
			};
	    }catch(Exception e){
	    	e.printStackTrace();
	    };
		
		// Holds one map per processed STUDY-TYPE, except where a 2012 match added a map twice or
		// skipped it.
		return list;
	}
    
    /**
     * 기본값 가공(학습과정별 출력)
     * @param study_list,level_list
     * @return rowset
     */
    public LinkedList defaultHomeworkOption(String study_list, String level_list){
    	// Returns the query's rows. If the query throws, the trace is printed and this empty list
    	// is returned instead.
    	LinkedList rowset = new LinkedList();
    	SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
	    try {
	    	rowset = optionInfo.defaultHomeworkOption(study_list, level_list);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		    
	    return rowset;
    }

    
    /**
     * 기본 테플릿 호출
     * @param study_type_cd, level_group_cd
     * @return xml
     */
    public String selectTemplete(String study_type_cd, String level_group_cd) {
    	// Returns the templete_xml column of the last row. The result is "" when no row exists or
    	// the query fails. Callers such as getTemplate treat "" as having no template.
    	String  returnStr = "";
    	LinkedList rowset = new LinkedList();
    	SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
    	try {
    		rowset = optionInfo.selectTemplete(study_type_cd, level_group_cd);
    		for (int i = 0; i < rowset.size(); i++) {
    			LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
    			returnStr = temp.get("templete_xml").toString();
    	    }
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
	    return returnStr;
    }

    
    /**
     * 사용자 변경 학습정보
     * @param study_type_cd, level_group_cd, class_rawid
     * @return xml
     */
    public String selectOptLastTrx(String study_type_cd, String level_group_cd, String class_rawid) {
    	// Returns the opt_homework column of the last row, or "" when no row exists or the query
    	// fails. Callers read an empty string as meaning no stored setting exists.
    	String  returnStr = "";
    	LinkedList rowset = new LinkedList();
    	SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
    	try {
    		rowset = optionInfo.selectOptLastTrx(study_type_cd, level_group_cd, class_rawid);
    		for (int i = 0; i < rowset.size(); i++) {
    			LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
    			returnStr = temp.get("opt_homework").toString();
    	    }
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
	    return returnStr;
    }
    
    
    /**
     * 사용자 변경 학습정보, 테플릿 장전시간 비교
     * 
     * @param study_type_cd, level_group_cd, class_rawid
     * @return Y/N
     */
    public String checkTemplete(String study_type_cd, String level_group_cd, String class_rawid) {
    	// Returns Y when the template's create_dt is strictly later than the stored setting's, and
    	// N when it is equal or earlier. Both queries must return a row. If either is empty, or a
    	// date does not match the yyyy-MM-dd HH:mm:ss pattern, the exception is caught and "" is
    	// returned.
    	String  option_save_dt = "";
    	String  templete_save_dt = "";
    	String  new_templete = "";
    	LinkedList rowset = new LinkedList();
    	LinkedHashMap temp = new LinkedHashMap(); 
    	SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
    	try {
    		rowset = optionInfo.selectOptLastTrx(study_type_cd, level_group_cd, class_rawid);
    		// Only the first row of each query is compared. An empty result throws
    		// IndexOutOfBoundsException here.
    		temp = (LinkedHashMap)rowset.get(0);
    		option_save_dt = temp.get("create_dt").toString();
    		
    		// option_save_dt has already been copied into a String, so clearing the list and the
    		// row map does not lose it.
    		rowset.clear();
    		temp.clear();
    		
	    	rowset = optionInfo.selectTemplete(study_type_cd, level_group_cd);
	    	temp = (LinkedHashMap)rowset.get(0);
	    	templete_save_dt = temp.get("create_dt").toString();
	    	
	      DateFormat Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	      Date option_dt = Format.parse(option_save_dt); 
	      Date templete_dt = Format.parse(templete_save_dt); 

	      if (templete_dt.after(option_dt)) {	//날짜 비교해서 템플릿시간이 사용자시간보다 최신이면 처음부터 전부 새로(최신 템플릿 사용) 
	    	  new_templete = "Y";
	    } else {
	    	new_templete = "N";
	    } 
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
	    return new_templete;
    }
    

    /**
     * nr테이블 호출
     * @param study_type_cd, id, value
     * @return option
     */
    public LinkedHashMap selectNrOption(String study_type_cd, String id, String value) {
    	LinkedList rowset = new LinkedList();
    	LinkedHashMap temp = new LinkedHashMap();
    	SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
    	try {
    		rowset = optionInfo.selectNrOption(study_type_cd, id);
       		for (int i = 0; i < rowset.size(); i++) {
       			temp = (LinkedHashMap)rowset.get(i);
    			// Attaches the caller's value to each returned row, then returns the last row.
    			// When nothing is found, an empty map without value is returned, and getTemplate
    			// still adds it to option_list.
    			temp.put("value", value);
	    	}
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
	    return temp;
    }

    
  /**
   * 이름 호출
   * @param category, code, level_group_cd
   * @return name
   */
   public String selectCodeMst(String category, String code, String level_group_cd) {
   	// Looks up a display name for a code: description when level_group_cd is MID, name otherwise.
   	// The last row wins. "" is returned when there are no rows, and a null level_group_cd throws
   	// inside the try, which also yields "".
   	LinkedList rowset = new LinkedList();
   	LinkedHashMap temp = new LinkedHashMap();
   	SQLHomeworkOptionInfo optionInfo = new SQLHomeworkOptionInfo();
   	String returnStr = "";
   	
   	try {
    	 rowset = optionInfo.selectCodeMst(category, code);	   
    	 for (int i = 0; i < rowset.size(); i++) {
    		 temp = (LinkedHashMap)rowset.get(i);
   			if(level_group_cd.equals("MID")){
   				returnStr = temp.get("description").toString();
   			}else{
   				returnStr = temp.get("name").toString();
   			}
		}
      }catch (Exception e) {
  		e.printStackTrace();
  	}
     return returnStr;
  }
    
	/**
	 * 교과과정 템플릿설정 호출
	 */
	
	public LinkedList getTemplate(String study_type_cd,  Object nr_user_setting, String level_group_cd, String class_rawid, String new_templete) throws UnknownHostException {
		// Chooses the XML source, then turns each LOGICALSTEP of the matching FLOW into a map.
		// Each map holds lName, menucd, use_yn and a physical list of step maps, each with stepcd,
		// pMenucd, pUseyn, pName, pView and option_list.
		LinkedList list = new LinkedList();
        LinkedList flow = new LinkedList();
        String t_xmlStr= "";    		
        String[] xml_list = null;
        
        AppConfig config = AppConfig.getInstance();
    		
    	// Source rules for a non-empty nr_user_setting: if it lacks FLOW TYPE="<study_type_cd>",
    	// the base template is used when new_templete is Y; otherwise the last stored setting is
    	// used, falling back to the template. If the setting does contain that FLOW, it is used
    	// directly.
    	if((nr_user_setting != null && !nr_user_setting.toString().equals(""))) {
    		// Plain substring test. For example, study_type_cd X1 looks for FLOW TYPE="X1" with
    		// those exact quotes and spacing.
    		if(nr_user_setting.toString().indexOf("FLOW TYPE=\""+study_type_cd+"\"") == -1 ){
    			if(new_templete.equals("Y")){
    				t_xmlStr = selectTemplete(study_type_cd, level_group_cd);	//기본템플릿 호출, 전체가 새로
    			}else{
    				t_xmlStr = selectOptLastTrx(study_type_cd, level_group_cd, class_rawid);	//사용자 최근 장전정보 호출
    				
    	    		//장전 정보 없으면 기본템플릿 호출
		         	if(t_xmlStr.length() == 0){ 
		         		t_xmlStr = selectTemplete(study_type_cd, level_group_cd);
		         	}
    			}
    		}else{
    			// The user fragment is wrapped in RESULT so that several FLOW elements still form
    			// one document.
    			t_xmlStr = "<RESULT>"+nr_user_setting.toString()+"</RESULT>";	//사용자 정보 
    		}
    	}else if(new_templete.equals("Y")){
    		// new_templete is read outside the try, so it must be non-null whenever
    		// nr_user_setting is null or empty.
    		t_xmlStr = selectTemplete(study_type_cd, level_group_cd);
    	}else {
			t_xmlStr = selectOptLastTrx(study_type_cd, level_group_cd, class_rawid);	//사용자 최근 장전정보 호출
		
    		//장전 정보 없으면 기본템플릿 호출
         	if(t_xmlStr.length() == 0){
         		t_xmlStr = selectTemplete(study_type_cd, level_group_cd);
         	}
		}

	    DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null; 
		InputSource t_is = new InputSource();
        Document doc = null;
             
        NodeList t_nodes = null;
        NodeList l_nodes = null;
        NodeList p_nodes = null;
        NodeList o_nodes = null;
        
        Element t_element = null;
        Element l_element = null;
        Element p_element = null;
        Element o_element = null;
 
			try{
				factory = DocumentBuilderFactory.newInstance();
				// 외부 엔티티 로딩 차단
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder = factory.newDocumentBuilder();
				t_is = new InputSource();
		        t_is.setCharacterStream(new StringReader(t_xmlStr));
		        
		        doc = builder.parse(t_is);
		    		      
		        // Finds FLOW elements at any depth. An empty or malformed source makes parse
		        // throw, and an empty flow list is returned.
		        t_nodes = doc.getElementsByTagName("FLOW");
			 
		        for (int i = 0; i < t_nodes.getLength(); i++) {
					t_element = (Element) t_nodes.item(i);
					String type = t_element.getAttribute("TYPE");
					String cw_level = t_element.getAttribute("LEVEL");
					String continueFlag = "N";

					// The LEVEL filter applies only when a user setting was passed and more than
					// one FLOW exists; only FLOWs whose LEVEL equals level_group_cd are processed.
					// A single FLOW is always processed.
					if((nr_user_setting != null && !nr_user_setting.toString().equals("")) && t_nodes.getLength()>1){
						if(cw_level.equals(level_group_cd)) continueFlag = "Y";
					}else{
						continueFlag = "Y";
					}
					 
					if(continueFlag.equals("Y")){
						l_nodes = t_element.getElementsByTagName("LOGICALSTEP");
				     
				    	for (int l = 0; l < l_nodes.getLength(); l++) {
				    		LinkedHashMap temp = new LinkedHashMap();
				         
				    		l_element = (Element) l_nodes.item(l);
				    		String menucd = l_element.getAttribute("MENUCD");
				    		String use_yn = l_element.getAttribute("USE_YN");
				    		// Each logical and physical step costs one selectCodeMst query, and
				    		// each OPTION costs one selectNrOption query. This happens even for
				    		// FLOWs whose TYPE is later rejected.
				    		String lName  = selectCodeMst("MENU_CD", menucd, level_group_cd);

				    		temp.put("lName", lName);
				    		temp.put("menucd", menucd);
				    		temp.put("use_yn", use_yn);
				    		LinkedList p_list = new LinkedList(); 
				    		p_nodes = l_element.getElementsByTagName("PHYSICALSTEP");
				         
				         	for (int p = 0; p < p_nodes.getLength(); p++) {
				         		LinkedHashMap p_temp = new LinkedHashMap();
				           
				         		p_element = (Element) p_nodes.item(p);
				         		String stepcd = p_element.getAttribute("STEPCD");
				         		String pMenucd = p_element.getAttribute("MENUCD");
				         		String pUseyn = p_element.getAttribute("USE_YN");
				         		String pName   = "" ;
				    			
				         		p_temp.put("stepcd", stepcd);
				         		p_temp.put("pMenucd", pMenucd);
				         		p_temp.put("pUseyn", pUseyn);
				         		pName  = selectCodeMst("STEP_CD", stepcd, level_group_cd);
				         		p_temp.put("pName", pName);
				         		LinkedList option_list = new LinkedList();
				         		// Matches OPTION elements at any depth under this PHYSICALSTEP.
				         		o_nodes = p_element.getElementsByTagName("OPTION");
				         		for (int o7 = 0; o7 < o_nodes.getLength(); o7++) {
				         			o_element = (Element) o_nodes.item(o7);
				         			String id = o_element.getAttribute("id");
				         			String value = o_element.getAttribute("value");
				         			option_list.add(selectNrOption(study_type_cd, id, value));
				         		}
				         		// option_list is stored only when options exist, so readers must
				         		// allow the key to be absent.
				         		if(o_nodes.getLength() > 0) p_temp.put("option_list", option_list);	
				         		if(o_nodes.getLength() > 0) p_temp.put("pView", "N");
				         		else p_temp.put("pView", "Y");
				         		// pView is N when the step has options. It is Y when it has none,
				         		// unless it is the only PHYSICALSTEP of its logical step. For
				         		// example, a single step with no options ends as N, while each of
				         		// two option-less steps ends as Y.
				         		if(p_nodes.getLength() == 1 && o_nodes.getLength() == 0) p_temp.put("pView", "N");
				         		p_list.add(p_temp);
				         		// The same p_list is stored on each pass. The physical key is
				         		// therefore present only when at least one PHYSICALSTEP exists.
				         		temp.put("physical", p_list);
				         	}
				         
				    		// Only logical steps under a FLOW whose TYPE equals study_type_cd
				    		// reach the result. Steps from other FLOWs are built and then dropped.
				    		if(type.equals(study_type_cd)) flow.add(temp);
				    	}
					}
		        }	        
			}catch(Exception e){
				e.printStackTrace();
			};	    
			
		return flow;
	}
	
	/**
	 * 교과과정 템플릿설정 호출(NR)
	 */
	
	public LinkedList getTemplate_nr(String study_type_cd,  Object nr_user_setting, String level_group_cd, String class_rawid, String setting_type) throws UnknownHostException {
		// Same tree walk and map layout as getTemplate. The source here is the last stored setting
		// when setting_type is LAST, otherwise the base template, and it never comes from
		// nr_user_setting itself.
		LinkedList list = new LinkedList();
        LinkedList flow = new LinkedList();
        String t_xmlStr= "";    		
        String[] xml_list = null;
        
        AppConfig config = AppConfig.getInstance();

    		
    	// Both branches choose the source the same way. nr_user_setting affects only the LEVEL
    	// filter below. setting_type must be non-null, since it is read outside the try.
    	if((nr_user_setting != null && !nr_user_setting.toString().equals(""))) {
    		if(setting_type.equals("LAST")){
    			t_xmlStr = selectOptLastTrx(study_type_cd, level_group_cd, class_rawid);	//사용자 최근 장전정보 호출
    		}
    		//장전 정보 없으면 기본템플릿 호출
         	if(t_xmlStr.length() == 0){ 
         		t_xmlStr = selectTemplete(study_type_cd, level_group_cd);
         	}
    	}else{
    		if(setting_type.equals("LAST")){
    			t_xmlStr = selectOptLastTrx(study_type_cd, level_group_cd, class_rawid);	//사용자 최근 장전정보 호출
    		}
    		//장전 정보 없으면 기본템플릿 호출
         	if(t_xmlStr.length() == 0){ 
         		t_xmlStr = selectTemplete(study_type_cd, level_group_cd);
         	}
    	}

	    DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null; 
		InputSource t_is = new InputSource();
        Document doc = null;
             
        NodeList t_nodes = null;
        NodeList l_nodes = null;
        NodeList p_nodes = null;
        NodeList o_nodes = null;
        
        Element t_element = null;
        Element l_element = null;
        Element p_element = null;
        Element o_element = null;
 
			try{
				factory = DocumentBuilderFactory.newInstance();
				// 외부 엔티티 로딩 차단
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder = factory.newDocumentBuilder();
				t_is = new InputSource();
		        t_is.setCharacterStream(new StringReader(t_xmlStr));
		        
		        doc = builder.parse(t_is);
		    		      
		        t_nodes = doc.getElementsByTagName("FLOW");
			 
		        for (int i = 0; i < t_nodes.getLength(); i++) {
					t_element = (Element) t_nodes.item(i);
					String type = t_element.getAttribute("TYPE");
					String cw_level = t_element.getAttribute("LEVEL");
					String continueFlag = "N";

					// As in getTemplate, FLOWs are filtered by LEVEL only when nr_user_setting is
					// non-empty and the source holds more than one FLOW.
					if((nr_user_setting != null && !nr_user_setting.toString().equals("")) && t_nodes.getLength()>1){
						if(cw_level.equals(level_group_cd)) continueFlag = "Y";
					}else{
						continueFlag = "Y";
					}
					 
					if(continueFlag.equals("Y")){
						l_nodes = t_element.getElementsByTagName("LOGICALSTEP");
				     
				    	for (int l = 0; l < l_nodes.getLength(); l++) {
				    		LinkedHashMap temp = new LinkedHashMap();
				         
				    		l_element = (Element) l_nodes.item(l);
				    		String menucd = l_element.getAttribute("MENUCD");
				    		String use_yn = l_element.getAttribute("USE_YN");
				    		String lName  = selectCodeMst("MENU_CD", menucd, level_group_cd);

				    		temp.put("lName", lName);
				    		temp.put("menucd", menucd);
				    		temp.put("use_yn", use_yn);
				    		LinkedList p_list = new LinkedList(); 
				    		p_nodes = l_element.getElementsByTagName("PHYSICALSTEP");
				         
				         	for (int p = 0; p < p_nodes.getLength(); p++) {
				         		LinkedHashMap p_temp = new LinkedHashMap();
				           
				         		p_element = (Element) p_nodes.item(p);
				         		String stepcd = p_element.getAttribute("STEPCD");
				         		String pMenucd = p_element.getAttribute("MENUCD");
				         		String pUseyn = p_element.getAttribute("USE_YN");
				         		String pName   = "" ;
				    			
				         		p_temp.put("stepcd", stepcd);
				         		p_temp.put("pMenucd", pMenucd);
				         		p_temp.put("pUseyn", pUseyn);
				         		pName  = selectCodeMst("STEP_CD", stepcd, level_group_cd);
				         		p_temp.put("pName", pName);
				         		LinkedList option_list = new LinkedList();
				         		o_nodes = p_element.getElementsByTagName("OPTION");
				         		for (int o7 = 0; o7 < o_nodes.getLength(); o7++) {
				         			o_element = (Element) o_nodes.item(o7);
				         			String id = o_element.getAttribute("id");
				         			String value = o_element.getAttribute("value");
				         			option_list.add(selectNrOption(study_type_cd, id, value));
				         		}
				         		if(o_nodes.getLength() > 0) p_temp.put("option_list", option_list);	
				         		if(o_nodes.getLength() > 0) p_temp.put("pView", "N");
				         		else p_temp.put("pView", "Y");
				         		if(p_nodes.getLength() == 1 && o_nodes.getLength() == 0) p_temp.put("pView", "N");
				         		p_list.add(p_temp);
				         		temp.put("physical", p_list);
				         	}
				         
				    		// Only FLOWs whose TYPE equals study_type_cd contribute logical-step
				    		// maps.
				    		if(type.equals(study_type_cd)) flow.add(temp);
				    	}
					}
		        }	        
			}catch(Exception e){
				e.printStackTrace();
			};	    
			
		// Empty when the source has no matching FLOW or when parsing fails.
		return flow;
	}
    
}
