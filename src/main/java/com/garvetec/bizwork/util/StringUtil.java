package com.garvetec.bizwork.util;

import com.garvetec.bizwork.member.MembershipManageDAO;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class StringUtil {
	/**
	 * 문자열에 Space가 있으면 모두 삭제 
	 * @param text
	 * @return
	 */
	public static String tirm(String text) {
		// Null or whitespace-only input gives "" rather than null. Otherwise every whitespace
		// character is removed, inner ones too: " a b " becomes "ab".
		if (text == null)
			return "";
		else if(text.trim().equals(""))
			return "";
		else
			return text.replaceAll("\\p{Space}", "");
	 }
	
	/**
	 * 엑셀 Cell에서 읽을 수 있는값 추출 
	 * @param cell
	 * @return
	 */
	public static String printCellValue(Cell cell) {
		// Boolean and formula cells fall through with "", so only numeric and string cells produce
		// text.
		int cellType = cell.getCellType();
		String cellVal = "";
		switch (cellType) {
		case Cell.CELL_TYPE_BOOLEAN:
			break;
		case Cell.CELL_TYPE_FORMULA:
			break;
		case Cell.CELL_TYPE_NUMERIC:
			// Numeric cells go through Double.toString, which uses exponent form for large values.
			// The "#" pattern writes it back as a whole number: 12345678.0 gives "1.2345678E7",
			// then "12345678".
			cellVal = StringUtil.setDecimalFormat(Double.toString(cell.getNumericCellValue()), "#");
			break;
		case Cell.CELL_TYPE_STRING:
			cellVal = cell.getRichStringCellValue().getString();
			break;
		}
		return cellVal;
	}
	
	
	 /*
	 * 부동소수점, 지수표기방식 등을 일반적인 숫자 표기 방식으로 바꾸기
	 */
	public static String setDecimalFormat(String value, String pattern ) {
		String rtnVal = "";
		if ( value == null){ 
			value = "";
		}
		// Input that does not parse yields "". DecimalFormat rounds half-even, so "2.5" with "#"
		// gives "2".
		if ( isStringDouble(value) ) {
			DecimalFormat df = new DecimalFormat(pattern); 
			rtnVal = df.format(Double.parseDouble(value));
		}
		return rtnVal;
	  }
	
	/**
	 * target값이 NULL일경우 replace값으로 치환
	 */
  public static String getNullFormatter(String target, String replace){
    // Empty and null are treated alike and both give replace.
    if(target  == null || target.equals("")) 
      return replace ; 
    else return target; 
  }
  
  /**
   * object값이 NULL일경우 replace값으로 치환
   */
  public static Object getNullFormatter2(Object object, String replace){
    // object.equals("") is true only for an empty String, so other empty-looking objects are
    // returned unchanged.
    if(object  == null || object.equals("")) 
      return replace ; 
    else return object; 
  }
	
  /**
   * String Type이 Double로 변환 가능여부 
   * @param s
   * @return
   */
	public static boolean isStringDouble(String s) {
	    // Double.parseDouble trims surrounding whitespace and accepts forms like "NaN", "1e3" and
	    // "5d". A null argument throws NullPointerException, which is not caught, so
	    // setDecimalFormat turns null into "" before calling this.
	    try {
	        Double.parseDouble(s);
	        return true;
	    } catch (NumberFormatException e) {
	        return false;
	    }
	}
	
	/**
	 * 한글 여부 체크
	 * @param value
	 * @return
	 */
	public static String hangleChk(String value){
		String result = "N";
		if ( !value.equals("") ) {
			// matches() needs the whole string to match, so one non-syllable character gives "N".
			// Empty input is "N" because of the check above.
			if ( value.matches("^[가-힣]*") ) {
				result = "Y";
			}
		}
		return result;
	}
	
	/**
	 * Username 검증
	 * @param value
	 * @return
	 */
	public static String idValChk(String value){
		MembershipManageDAO memberDao = new MembershipManageDAO();
		String result = "N";
		if( !value.equals("") ) {
			if ( value.matches("^[0-9a-zA-Z]*$") ) {
				
				// 중복체크
				String chkId = memberDao.checkId(value);
				
				// 첫글자가 영문 && 6~16자 이내 && 사용중이지 않은 ID
				if ( value.substring(0, 1).matches("^[a-zA-Z]*$") && chkId.equals("Y") && (value.length() > 5 && value.length() < 17 )) {
					result = "Y";
				} else {
					result = "N";
				}
			}
		}
		return result;
	}
	
	/**
	 * 비밀번호 입력 검증
	 * @param value
	 * @return
	 */
	public static String pwdValChk(String value){
		String result = "N";
	
		if ( !value.equals("") ) {
			if ( value.matches("^[a-zA-Z0-9~&*;\"'<>#]{6,16}") ) {
				// Allowed characters and length 6-16 are checked first. Then the first character
				// must be a letter.
				if ( value.substring(0, 1).matches("^[^a-zA-Z]*$") ) {
					result = "N";
				} else {
					result = "Y";
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 유저 Level 검증
	 * @param value
	 * @return
	 */
	public static String gradeValChk(String value){
		String result = "N";
	
		if ( !value.equals("") ) {
			if ( value.equals("초1") || value.equals("초2") || value.equals("초3") || 
					value.equals("초4") || value.equals("초5") || value.equals("초6") || 
					value.equals("중1") || value.equals("중2") || value.equals("중3") || 
					value.equals("고1") || value.equals("고2") || value.equals("고3") ) {
				result = "Y";
			} 
		}
		
		return result;
	}
	
	/**
	 * 영문이름 검증
	 * @param value
	 * @return
	 */
	public static String enNameValChk(String value){
		String result = "N";
	
		if ( !value.equals("") ) {
			if ( value.matches("^[a-zA-Z]*$") ) {
				result = "Y";
			} else {
				result = "N";
			}
		}
		return result;
	}
	
	
	/**
	 * 이메일 검증
	 * @param value
	 * @return
	 */
	public static String emailValChk(String value){
		String result = "N";
		
		if ( !value.equals("") ) {
			if ( value.matches("^[a-z0-9A-Z_-]+@[a-z0-9A-Z-]+\\.[a-zA-Z.]+$") ) 
				result = "Y";
		}
		return result;
	}
	
	
	/**
	 * 생년월일 검증
	 * @param value
	 * @return
	 */
	public static String birthdtValChk(String value){
		String result = "N";
		
		if ( !value.equals("") ) {
			// The century-prefixed year and the separators are optional, so "20010315",
			// "2001-03-15" and "0315" all pass. Day 31 is accepted for every month.
			if ( value.matches("^((19|20)\\d\\d)?([- /.])?(0[1-9]|1[012])([- /.])?(0[1-9]|[12][0-9]|3[01])$") ) {
				result = "Y";
			} else {
				result = "N";
			}
		}
		return result;
	}
	
	/**
	 * 휴대전화번호 검증
	 * @param value
	 * @param kind
	 * @return
	 */
	public static String phoneValChk(String value, String kind){
		String result = "N";
		// Hyphens are stripped first: "010-1234-5678" is tested as "01012345678".
		String phone = value.replaceAll("-", "");
		
		if ( !phone.equals("")) {
			if ( kind.equals("hp") ) {
				// 휴대전화 번호
				if ( phone.matches("^0\\d{2}\\d{3,4}\\d{4}$") ) {
					String phoneSub = phone.substring(0, 3);
					if ( phoneSub.equals("010") || phoneSub.equals("011") || phoneSub.equals("016") || 
							phoneSub.equals("017") || phoneSub.equals("018") || phoneSub.equals("019") ) {
						result = "Y";
					}
				}
			} else {
				// 집전화 번호
				if ( phone.matches("^0\\d{1,2}\\d{3,4}\\d{4}$") ) {
					result = "Y";
				}
			}
		}
		return result;
	}
		/**
	 * XML에서 Writing데이터 추출
	 * @param strXML
	 * @return
	 * @throws Exception
	 */
	public static String getWriting(String strXML) throws Exception {
		StringBuffer sbWriting = new StringBuffer();
		
		// Wrapping in <root> lets several top-level divs parse as one document. &nbsp; must be
		// removed before & is escaped, or it would become &amp;nbsp;. Existing entities such as
		// &lt; are escaped too.
		strXML = "<root>" + strXML.replace(".png\">", "png\"/>").replaceAll("&nbsp;", "").replaceAll("&", "&amp;") + "</root>";
		
		Document doc = new SAXBuilder().build(new StringReader(strXML));
		Element root = doc.getRootElement();
		
		List lDiv = root.getChildren("div");
		Iterator iter = lDiv.iterator();
		
		while(iter.hasNext()) {				
			Element eDiv = (Element) iter.next();
			Element eFont = eDiv.getChild("font");
			
			// Every top-level div must hold a font with a style attribute, or this throws
			// NullPointerException.
			Attribute attrStyle = eFont.getAttribute("style");
			
			String style = attrStyle.getValue();
			String text = eFont.getText().trim();
			style = style.replaceAll("24px", "12px");
			
			// 설명글 검색
			String comment = getComment(eDiv);
			if (!comment.equals("")) {
				// A comment containing "^" goes before the text; any other comment goes after it.
				if (comment.indexOf("^") > -1) {
					sbWriting.append("(" + comment);
					sbWriting.append(") <font style=\"" + style + "\">" + text + "</font> ");
				} else {
					sbWriting.append("<font style=\"" + style + "\">" + text + "</font>(");
					sbWriting.append(comment + ") ");
				}
				
				// The double line break is added only when the div has a comment and its text
				// contains a period.
				if (text.indexOf(".") > -1) {
					sbWriting.append("<br><br>");
				}					
			} else {
				sbWriting.append("<font style=\"" + style + "\">" + text + "</font> ");
			}
		}
		
		return sbWriting.toString();
	}
	
	/**
	 * 설명글 검색 
	 * @param parent
	 * @return
	 */
	public static String getComment(Element parent) {
		// Returns the first nested div that has a font child. Nested divs without a font are
		// skipped. "" means there was no comment.
		List lDiv = parent.getChildren("div");
		Iterator iter = lDiv.iterator();
		String style, text;
		
		while(iter.hasNext()) {
			Element eDiv = (Element) iter.next();
			Element eFont = eDiv.getChild("font");
			
			if (eFont != null) {
				Attribute attrStyle = eFont.getAttribute("style");
				style = attrStyle.getValue();
				text = eFont.getText().trim();
				return "<font style=\"" + style + "\">" + text + "</font>";
			}
		}
		
		return "";
	}

}
