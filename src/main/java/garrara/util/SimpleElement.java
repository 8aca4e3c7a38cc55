/*
 * Parses, in a single pass, the text of one element that follows its tag name, as in id="5"
 * type='x'>body, into an attribute map and a body string. Before the first '>', characters outside
 * quotes build the attribute name, skipping whitespace and '='. A quoted value, in single or
 * double quotes, stores the pair and resets both buffers. Everything after the first unquoted '>'
 * is the body, so " id="5">Hi" gives {id=5} and the body "Hi".
 */
package garrara.util;

import java.util.HashMap;
import java.util.Map;

public class SimpleElement {

	private Map<String, String> attributeToValueMap;

	public String body;
	
	public SimpleElement(String elementStr){
		attributeToValueMap = new HashMap<String, String>();
		
		elementStr = elementStr.trim();
		
		boolean isInValue = false;
		boolean parsingBody = false;
		char stringStarter = '"';
		
		StringBuilder attribute = new StringBuilder();
		StringBuilder value = new StringBuilder();
		StringBuilder body = new StringBuilder();
		
		for (int i=0;i<elementStr.length();i++){
			char c = elementStr.charAt(i);
			
			if (isInValue == true){
				if (c == stringStarter){
					// finished with value
					attributeToValueMap.put(attribute.toString(), value.toString());
					isInValue = false;
					attribute.setLength(0);
					value.setLength(0);
				} else {
					value.append(c);
				}
			} else {
				if (parsingBody){
					body.append(c);
					continue;
				}

				if (Character.isWhitespace(c)){
					continue;
				}
				
				if ((c == '"') || (c=='\'')){
					isInValue = true;
					stringStarter = c;
					continue;
				}
				if (c == '>'){
					parsingBody = true;
					continue;
				}
				if (c == '=') continue;
				attribute.append(c);
			}
		}
		this.body = body.toString();
	}
	
	public String getAttributeValue(String attribute){
		return attributeToValueMap.get(attribute);
	}

}
