/*
 * Static string helpers for turning HTML fragments into plain text and plain text into HTML. They
 * replace substrings, normalise spaces, strip tags and entities, extract digits and link URLs. The
 * cleanup methods chain the smaller helpers, and removeHTML strips tags before it decodes
 * entities.
 */
package garrara.util;

public class StringUtils {


	public static void replaceSubstring(StringBuilder stringBuilder, String searchForThis, String replaceWithThis){
		String searchInThis = stringBuilder.toString();
		int searchForThisLength = searchForThis.length();
		// Replaces from the last match backwards, using positions found in an unchanged copy, so
		// each replacement leaves the positions of earlier matches valid. Example: "a-b-c" with
		// "-" to "+" replaces at 3, then at 1, giving "a+b+c".
		int posSubstringStart = searchInThis.lastIndexOf(searchForThis);
		while (posSubstringStart != -1){
			stringBuilder.replace(posSubstringStart, posSubstringStart + searchForThisLength, replaceWithThis);
			posSubstringStart = searchInThis.lastIndexOf(searchForThis, posSubstringStart - 1);
		}
	}
	public static String replaceSubstring(String searchInThis, String searchForThis, String replaceWithThis){
		StringBuilder sb = new StringBuilder(searchInThis);
		StringUtils.replaceSubstring(sb, searchForThis, replaceWithThis);
		return sb.toString();
	}
	
	
	public static String convertHighSpaces(String str){
		// Character 160 is the non-breaking space; it is replaced both as a raw character and as
		// the decimal entity.
		return str.replace((char)160,' ').replace("&#160;", " ");
	}

	public static String ensureNotNull(String str){
		if (str == null) return "";
		return str;
	}
	
	/**
	 * Stops at the first non-digit: "12ab3" gives "12".
	 */
	public static String getLeadingDigits(String str){
		if (str == null) return "";
		int i=0;
		for (;i<str.length();i++){
			char c = str.charAt(i);
			if (Character.isDigit(c) == false){
				break;
			}
		}
		return str.substring(0,i);

	}
	
	/**
	 * Keeps every digit wherever it is: "12ab3" gives "123".
	 */
	public static String getDigits(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<str.length();i++){
			char c = str.charAt(i);
			if (Character.isDigit(c)){
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public static String collapseWhitespace(String str) {
		// convert tab to space, newline to space
		str = ensureNotNull(str);
		// Only tab and newline are folded, and a carriage return is kept as it is. Example:
		// "a\t\tb" becomes "a  b" and then "a b".
		str = str.replace('\t', ' ').replace('\n', ' ');
		
		// replace multiple whitespace with single whitespace
		if (str.indexOf("  ") == -1) return str;
		
		StringBuilder afterWS = new StringBuilder();
		boolean atLeastOneWS = false;
		for (int i=0;i<str.length();i++){
			char c = str.charAt(i);
			if (c == ' '){
				if (atLeastOneWS == true){
					continue;
				}
				atLeastOneWS = true;
				afterWS.append(' ');
			} else {
				atLeastOneWS = false;
				afterWS.append(c);
			}
		}
		return afterWS.toString();
	}
	
	

	public static boolean containsAtLeastOneOf(String searchString, String[] candidates)
	{
		for (int i=0;i<candidates.length;i++){
			String candidate = candidates[i];
			if (searchString.contains(candidate)){
				return true;
			}
		}
		return false;	
	}
	
	
	public static String removeTags(String str){
		return removeTags(str, false);
	}
	public static String removeTags(String str, boolean replaceWithSpace){
		str = ensureNotNull(str);
		// Everything from '<' to the next '>' is dropped, and a lone '>' also ends skipping.
		// Example: "a<b>c" gives "ac", or "a c" with replaceWithSpace.
		if ((str.contains("<") == false) && (str.contains(">") == false)){
			return str;
		}
		StringBuilder out = new StringBuilder();
		boolean ignore = false;
		for (int i=0;i<str.length();i++){
			char nextChar = str.charAt(i);
			if (nextChar == '<'){
				ignore = true;
				continue;
			}
			if (nextChar == '>'){
				if (replaceWithSpace){
					out.append(' ');
				}
				ignore = false;
				continue;
			}
			if (ignore == false){
				out.append(nextChar);
			}
		}
		return out.toString();

	}
	
	 

	public static String removeHTML(String input)
	{
		return removeHTML(input, false);
	}
	public static String removeHTML(String input, boolean keepNbsp) {
		// Tags are removed before entities are decoded, so "&lt;b&gt;" survives as the text "<b>".
		String output = removeTags(input);
		if (output.length() == 0) return output;
		StringBuilder sb = new StringBuilder(output);
		replaceSubstring(sb,"&quot;", "\"");
		replaceSubstring(sb,"&lt;", "<");
		replaceSubstring(sb,"&gt;", ">");
		if (keepNbsp == false){
			replaceSubstring(sb,"&nbsp;", " ");
		}
		replaceSubstring(sb, "&#8203;","");
		output = sb.toString();
		
		// "&amp;" is decoded last, so the entity text it stands for is not decoded again.
		if (output.contains("&#") == false){
			return replaceSubstring(output, "&amp;", "&").trim();
		}
		
		/* &#8203; -- zero width space (handled separately (see above))
		 * &#160; -- non-breaking space, changed to a space
		 */
		
		try {
			// Decodes decimal references only, so "A&#66;C" becomes "ABC" and &#160; gives a
			// space. If any reference fails to parse, such as a hex one or one with no ';', the
			// exception is swallowed and output keeps every numeric reference undecoded.
			StringBuilder withUnicodeConverted = new StringBuilder();
			int posOfAnd = 0;
			int posOfFirstUnicode = output.indexOf("&#");
			do {
				int posOfSemi = output.indexOf(';',posOfFirstUnicode);
				String value = output.substring(posOfFirstUnicode+2, posOfSemi);
				int valueInt = Integer.parseInt(value);
				withUnicodeConverted.append(output.substring(posOfAnd, posOfFirstUnicode));
				if (valueInt == 160){
					// decimal for &nbsp;
					valueInt = 32;
				}
				withUnicodeConverted.append((char)valueInt);
				posOfAnd = posOfSemi + 1;
				posOfFirstUnicode = output.indexOf("&#", posOfAnd);
				if (posOfFirstUnicode == -1) break;
			} while (true);
			withUnicodeConverted.append(output.substring(posOfAnd));
			output = withUnicodeConverted.toString();
		} catch (Exception e){
		}
		
			

		return replaceSubstring(output, "&amp;", "&").trim();
	}

	public static String removeParentheses(String str){
		
		if (str == null) return null;
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<str.length();i++){
			char c = str.charAt(i);
			if (c == '('){
				continue;
			}
			if (c == ')'){
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	public static String cleanup(String str){
		return collapseWhitespace(convertHighSpaces(ensureNotNull(str))).trim();
	}
	public static String cleanupWithTagRemoval(String str){
		return convertHighSpaces(removeHTML(ensureNotNull(str))).trim();
	}


	public static String removeTagWithAttribute(String input, String attribute)
	{
		// Removes the tag that holds the first occurrence of the attribute, the text after that
		// tag and the next tag. Example: x<a href="u">t</a>y with href gives "xy". If no '<' comes
		// before the attribute, the text before it is dropped; if either '>' is missing, only the
		// text before the tag is returned.
		if (input.contains(attribute)){
			StringBuilder sb = new StringBuilder();
			
			int attributePos = input.indexOf(attribute);
			int startPos = input.substring(0,attributePos).lastIndexOf('<');
			if (startPos != -1){
				sb.append(input.substring(0,startPos));
			}
			
			int postAttributePos = attributePos;
			String postAttribute = input.substring(postAttributePos);
			int afterAttributePos = postAttribute.indexOf('>');
			if (afterAttributePos == -1){
				return sb.toString();
			}

			String afterAttribute = postAttribute.substring(afterAttributePos+1); 
			int afterTagPos = afterAttribute.indexOf('>');
			if (afterTagPos == -1){
				return sb.toString();
			}
			
			//return all after tag. 
			// may be nothing left. fine.
			sb.append(afterAttribute.substring(afterTagPos+1));
			return sb.toString();
			
		} else {
			return input;
		}
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isEmpty(String str){
		if (str == null) return true;
		return str.trim().length() == 0;
	}

	
	public static String convertPlainTextToHtml(String text){
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<html>");
		for (int i=0;i<text.length();i++){
			
			char c = text.charAt(i);
			if (c == '\n'){
				sb.append("<br/>");
			} else if (c == '<'){
				sb.append("&lt;");
			} else if (c == '>'){
				sb.append("&gt;");
			} else if (c == '&'){
				sb.append("&amp;");
			} else if (c == '"'){
				sb.append("&quot;");
			} else if (c == '\''){
				sb.append("&#39;");
			} else {
				sb.append(c);
			}
		}
		sb.append("</html>");
		
		// replace any urls within sb, with html references
		int sbpos = 0;
		do {
			//find
			int currentHrefPos = sb.indexOf("http://", sbpos);
			if (currentHrefPos == -1){
				break;
			}
			//find before delimiter
			int hrefPosEnd = sb.indexOf(" ", currentHrefPos);
			if (hrefPosEnd == -1){
				hrefPosEnd = sb.length();
			}
			int br = sb.indexOf("<", currentHrefPos);
			if (br != -1){
				if (br < hrefPosEnd){
					hrefPosEnd = br;
				}
			}
			
			String urlStr = sb.substring(currentHrefPos, hrefPosEnd);
			
			String replacement = "<a href='" + urlStr + "'>" + urlStr.substring(7) + "</a>";
			sb.replace(currentHrefPos, hrefPosEnd, replacement);
			sbpos = currentHrefPos + replacement.length();
		} while (true);

		return sb.toString();
	}


}
