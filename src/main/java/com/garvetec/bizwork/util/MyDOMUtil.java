package com.garvetec.bizwork.util;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyDOMUtil {

    public StringBuilder document2string(Document doc) {
        StringBuilder xml = new StringBuilder();
        // 최상위 DocElem 가져오기
        Node root = doc.getChildNodes().item(0);
        
        // 최상위 DocElem 및 자식 노드 찍어보기
        xml.append("<"+root.getNodeName()+traceAttribute(root)+">\n");   // 최상위 DocElem 출력
        if(root.hasChildNodes()){ // 자식 노드 있을 경우
            xml.append(traceChildNodes(root.getChildNodes(), "\t"));
        }
        xml.append("</" + root.getNodeName() + ">\n"); // 최상위 DocElem 닫기

        return xml;
    }

    // 자식 elem(노드) 가져오기
    private StringBuilder traceChildNodes(NodeList node_list, String depth) {
        
        StringBuilder xml_node = new StringBuilder();
        
        for(int i=0;i<node_list.getLength();i++){
    
            Node node_item = node_list.item(i); // 각 자식 노드 item으로 가져옴
    
            if(node_item.getNodeType() == Node.ELEMENT_NODE){   // element 노드일 때만 출력 및 자식 노드 확인
                
                xml_node.append(depth+"<" + node_item.getNodeName());
                
                // node에 포함된 attribute 출력
                if (node_item.hasAttributes()) {
                    xml_node.append(traceAttribute(node_item));
                }
                
                // 현재 node name 출력
                xml_node.append(">");
                
                // 현재 node의 child 가 하나(text) 일 때 같은 라인에 표시
                if(node_item.getChildNodes().getLength() == 1 && node_item.getFirstChild().getNodeType() != Node.ELEMENT_NODE){
                    // 값 출력 
                    xml_node.append(node_item.getTextContent());
                    // 닫기
                    xml_node.append("</"+node_item.getNodeName()+">\n");
                } else if(node_item.getChildNodes().getLength() == 0){
                    // 닫기
                    xml_node.append("</"+node_item.getNodeName()+">\n");
                }else{ // 자식 노드가 있을 경우 재귀함수로 자식 node 출력
                    xml_node.append("\n");  // 하위 node 출력 전 개행문자 append
                    xml_node.append(traceChildNodes( node_item.getChildNodes() , depth+"\t" ));
                    // depth 증가시켜서 하위 자식 node 출력
                    xml_node.append(depth+"</"+node_item.getNodeName()+">\n");  // 현재 node 닫기
                }
            }
        }
        
        return xml_node;
    }

    /**
     * 노드의 속성(attribute) 가져오기
     */
    public String traceAttribute(Node node){

        String attrList="";

        if(node.hasAttributes()){

            // 속성을 가져오기 위해 매핑 get
            NamedNodeMap attr_map =  node.getAttributes(); 

            // 매핑된 속성을 반복문 set
            for(int i=0; i<attr_map.getLength(); i++){

                Node attr_item = attr_map.item(i);

                // attribute 대한 name attr_item.getNodeName() 
                // attribute 대한 value attr_item.getNodeValue() 
                attrList = attrList+ " " +attr_item.getNodeName()+"=\""+attr_item.getNodeValue()+"\"";
            }
        }
        return attrList;
    }

}
