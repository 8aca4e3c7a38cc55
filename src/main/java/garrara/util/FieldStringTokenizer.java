/*
 * Scans a text with a forward-moving cursor. The seek methods move the cursor to a search string,
 * and the getField methods extract the text between a start and an end delimiter found at or after
 * the cursor, leaving the cursor on the end delimiter. The cursor before the last extraction is
 * kept for a single rewind, and a separate mark can be saved and restored. Searches start at the
 * cursor, except in seekBackwards and containsMoreThanOnce.
 */
package garrara.util;

public class FieldStringTokenizer {
	public boolean complain;
	private String fullText;
	private int lastCurrentPosition;
	private int currentPosition;
	private int mark;

	public FieldStringTokenizer(String fullText){
		this.fullText = fullText;
	}
	
	public void cutFromEnd(String cutString){
		// Truncates the text at the first match at or after the cursor, dropping the match and
		// everything after it, so later searches cannot see past that point.
		int position = fullText.indexOf(cutString,currentPosition);
		if (position != -1){
			fullText = fullText.substring(0,position);
		}
	}
	
	public boolean seek(String seekString){
		return this.seek(seekString, false);
	}
	
	public boolean seek(String seekString, boolean skip){
		int position = fullText.indexOf(seekString, currentPosition);
		if (position == -1){
			return false;
		}
		
		if (skip == false){
			currentPosition = position;
		} else {
			// With skip the cursor lands just past the match, so the next search does not find the
			// same match again.
			currentPosition = position + seekString.length();
		}
		return true;
	}
	
	public boolean seekBackwards(String seekString){
		int position = fullText.lastIndexOf(seekString, currentPosition-1);
		if (position == -1){
			return false;
		}
		// position points to start of seekString
		currentPosition = position;
		return true;
	}
	
	
	public boolean seekNext(String seekString){
		// Stepping one character first skips a match that is already at the cursor.
		currentPosition++;
		return seek(seekString);
	}
	public void seekNext(String seekString, int occurrence){
		for (int i=0;i<occurrence;i++){
			seekNext(seekString);
		}
	}

	public String getClosestField(String start, String end){
		return getClosestField(new String[]{start}, end);
	}
	
	public String getClosestField(String[] start, String end){
		String closestStart = getClosestDelimiter(start, currentPosition);
		return getField(closestStart, end);
	}
	
	public String getClosestFieldAtSameLevel(String[] start, String openTag, String closeTag){
		int posOfClosestStart = this.getClosestPos(start, currentPosition);
		if (posOfClosestStart == -1) return null;
		String closestStart = getClosestDelimiter(start, currentPosition);
		
		int endPos;

		// Counts nested open tags after the start. Each open tag found before the next close tag
		// raises the depth, each close tag lowers it, and the close tag met at depth zero ends the
		// field. Example with start "<div>", open "<div" and close "</div>" on
		// "<div>a<div>b</div>c</div>": the inner pair balances, and the field is "a<div>b</div>c".
		int currentPos = posOfClosestStart + 1;
		int tagsNotFinished = 0;
		do {
			int openTagPos = fullText.indexOf(openTag, currentPos);
			endPos = fullText.indexOf(closeTag, currentPos);
			if (endPos == -1){
				break;
			}
		
			if ((openTagPos != -1) && (endPos >= openTagPos)){
				// found open tag first
				tagsNotFinished++;
				currentPos = openTagPos + 1;
				
			} else {
				// found close tag first
				if (tagsNotFinished == 0){
					break;
				}
				tagsNotFinished--;
				currentPos = endPos + 1;
			}
		} while (true);
	
		int startPos = posOfClosestStart+closestStart.length();
		String field;
		// With no matching close tag, the field runs to the end of the text and the cursor moves
		// there.
		if (endPos == -1){
			field = getField(startPos);
		} else {
			field = getField(startPos, endPos);
		}
		return field;
	}


	
	private String getClosestDelimiter(String[] delimiters, int pos){
		int closestUpTill=10000000;	
		int indexOfClosestDelimiter = 0;
		for (int i=0;i<delimiters.length;i++){
			int p = fullText.indexOf(delimiters[i], pos);
			if (p == -1) continue;
			if (p < closestUpTill){
				closestUpTill = p;	
				indexOfClosestDelimiter = i;
			}
		}
		// When none of the delimiters occurs, the first one is returned.
		return delimiters[indexOfClosestDelimiter];	
	}
	
	private int getClosestPos(String[] delimiters, int pos){
		int closestUpTill=10000000;	
		int found = closestUpTill;
		for (int i=0;i<delimiters.length;i++){
			int p = fullText.indexOf(delimiters[i], pos);
			if (p == -1) continue;
			if (p < found){
				found = p;
			}
		}
		// Returns -1 when none of the delimiters occurs.
		if (found == closestUpTill) return -1;
		return found;	
	}
	
	public String getField(String start, String[] end){
		int startPos = fullText.indexOf(start, currentPosition);
		if (startPos == -1) return null;

		String closestEnd = getClosestDelimiter(end, startPos + start.length());
		return getField(start, closestEnd);
	}

	
	
	public String getField(String start, String end){
		int startPos = fullText.indexOf(start, currentPosition);
		if (startPos == -1){
			return null;
		}
		
		
		int firstCharPos = startPos + start.length();
		int endPos = fullText.indexOf(end, firstCharPos);
		if (endPos == -1){
			if (complain){
			}
			return null;
		}
		return getField(firstCharPos, endPos);
	}
	
	public String getFieldIncludingDelimiters(String start, String end){
		String field = getField(start,end);
		if (field == null) return null;
		return start + field + end;
	}
	
	private String getField(int from, int upTo){
		String field = fullText.substring(from, upTo);
		// Only the cursor from before this extraction is saved, so rewind undoes just the latest
		// extraction.
		lastCurrentPosition = currentPosition;
		currentPosition = upTo;
		return field;
	}
	private String getField( int from){
		String field = fullText.substring(from);
		lastCurrentPosition = currentPosition;
		this.gotoEnd();
		return field;
	}
	
	public void setMark(){
		mark = currentPosition;
	}
	public void goToMark(){
		currentPosition = mark;
	}
	
	public void rewind(){
		currentPosition = lastCurrentPosition;
	}
	
	public void gotoEnd(){
		currentPosition = fullText.length();
	}
	
	/* return null if cannot find filterString
	 */
	public String getRest(String filterString){
		int filterPos = fullText.indexOf(filterString, currentPosition);
		if (filterPos == -1) return null;
		int startPos = filterPos + filterString.length();
		currentPosition = fullText.length();
		return fullText.substring(startPos);
	}
	
	/* returns true if succeed
	 */
	public boolean setCurrentPosition(int position){
		if (position < fullText.length()){
			currentPosition = position;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The text after "<name" up to the closing tag, which holds the attributes and the body, is
	 * passed to SimpleElement.
	 */
	public SimpleElement getNextElement(String elementName){
		String elementStr = getField("<" + elementName, "</" + elementName + ">");
		if (elementStr != null){
			return new SimpleElement(elementStr);
		} else {
			return null;
		}
	}
	
	/**
	 * Overlapping matches count: "aaa" contains "aa" twice.
	 */
	public boolean containsMoreThanOnce(String str){
		int firstPos = fullText.indexOf(str);
		if (firstPos == -1) return false;
		int nextPos = fullText.indexOf(str, firstPos+1);
		if (nextPos != -1) return true;
		return false;
	}

}
