/*
 * Keeps a product key field in grouped form: each change strips characters that are not letters or
 * digits, uppercases the rest, turns O into zero, puts a separator after every group and trims to
 * the maximum length. beforeTextChanged records whether the edit deletes or inserts mid-text and
 * where the cursor was. afterTextChanged then rewrites the text and places the cursor from that
 * record. The updating flag keeps the rewrite from re-entering the watcher.
 */
package com.bratavio.platform.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;

/** 
 * Text watcher to format the product key
 */
public class ProductKeyFormatter implements TextWatcher{
	
	public final String separator;
	public final int keyLength;
	public final int partCount;
	public final int maxLength;
	public final int groupSize;

	private boolean updating;
	private int cursorPosition;
	private boolean autoSeparate;
	private int deletionIndex;
	private boolean deleting=false;
	private int insertionIndex;
	private EditText editText;

	//-------------------------------------------------------------------------

	/**
	 * Creates a new product key formatter.
	 */
	public ProductKeyFormatter(EditText editText){
		this.separator=ApplicationManager.getInstance().getContext().getString(AnalyticsStrings.product_key_separator);
		// parseInt throws NumberFormatException if the resource text is not numeric.
		this.keyLength=Integer.parseInt(ApplicationManager.getInstance().getContext().getString(AnalyticsStrings.product_key_length));
		this.partCount=Integer.parseInt(ApplicationManager.getInstance().getContext().getString(AnalyticsStrings.product_key_parts));
		// For example, a key length of 16 with 4 parts and a one-character separator gives
		// maxLength 19 and groupSize 4; integer division drops any remainder.
		this.maxLength=keyLength+(partCount-1)*separator.length();
		this.groupSize=keyLength/partCount;
		this.editText=editText;
		if(this.editText!=null){
			InputFilter[] filters=this.editText.getFilters();
			int length=filters.length;
			// Existing filters are kept and two are appended: a cap at maxLength and forced
			// uppercase.
			InputFilter[] newFilters=new InputFilter[length+2];
			System.arraycopy(filters,0,newFilters,0,length);
			newFilters[length]=new InputFilter.LengthFilter(this.maxLength);
			newFilters[length+1]=new InputFilter.AllCaps();
			this.editText.setFilters(newFilters);
		}
	}

	//-------------------------------------------------------------------------

	/**
	 * Advances the cursor up to the given maximum index
	 * @param maxIndex Maximum index
	 */
	private void advanceCursor(int maxIndex){
		if(cursorPosition<maxIndex){
			++cursorPosition;
		}
	}

	//-------------------------------------------------------------------------

	private String formatKey(String key,int index){
		// Only letters and digits are copied, so separators already in the text are dropped and
		// rebuilt; the cursor is counted from zero and never passes index.
		cursorPosition=0;
		StringBuilder builder=new StringBuilder(maxLength+separator.length());
		int processedCharacters=0;
		boolean groupSeparatorNeeded=false;
		for(int i=0;i<key.length();++i){
			char ch=key.charAt(i);
			if(Character.isDigit(ch) || Character.isLetter(ch)){
				if(groupSeparatorNeeded){
					builder.append(separator);
					// When the built text reaches the raw input length, the cursor limit grows by
					// one so the cursor can step past the new separator.
					if(builder.length()==key.length()){ //End has been reached
						index++;
					}
					advanceCursor(index);
				}
				// Letter O in either case becomes digit zero.
				ch=("O".equals(""+ch) || "o".equals(""+ch))?'0':ch;
				builder.append(Character.toUpperCase(ch));
				++processedCharacters;
				groupSeparatorNeeded=(processedCharacters%groupSize)==0;
				advanceCursor(index);
			}
		}
		//Handle the case where SEPARATOR should be auto-added
		if(autoSeparate && (processedCharacters%groupSize)==0){
			final boolean atEnd=(builder.length()==cursorPosition);
			index+=atEnd?1:0;
			builder.append(separator);
			advanceCursor(index);
		}
		// Cursor and result are both clamped to maxLength.
		cursorPosition=(cursorPosition<maxLength)?cursorPosition:maxLength;
		int length=builder.length();
		return builder.substring(0,(length>=maxLength)?maxLength:length);
	}

	//-------------------------------------------------------------------------

	public synchronized void afterTextChanged(Editable s) {
		// Replacing the text fires the watcher callbacks again; the flag makes those nested calls
		// do nothing.
		if(!updating){
			updating=true;
    		int index=Selection.getSelectionStart(s);
    		String key=formatKey(s.toString(),index);
    		LogHelper.log("REGISTRATION",1,"Product Key :Build key length:"+key.length()+":index:"+index+":editable length:"+s.length());
    		if(editText!=null){
    			editText.removeTextChangedListener(this);
    			editText.addTextChangedListener(this);
    			int length=editText.length();
    			Editable info=editText.getText();
				LogHelper.log("REGISTRATION",1,"Product Key :EditText is not null:length:"+length);
    			// The cursor goes to the end before the text is cleared and refilled with the
    			// formatted key.
    			Selection.setSelection(info,length);
        		info.clear();
        		info.append(key);
        		// After a deletion the cursor goes one before where it was, so a backspace at 7
        		// leaves it at 6; zero is skipped so it never becomes -1.
        		if(deletionIndex!=0 && deletionIndex<=info.length() && deleting){
    				LogHelper.log("REGISTRATION",1,"Product Key :Deletion Index:"+deletionIndex);
        			Selection.setSelection(info,deletionIndex-1);
        		}
        		else if(insertionIndex!=-1 && insertionIndex<(keyLength+partCount-1) && insertionIndex+1<info.length()){
    				LogHelper.log("REGISTRATION",1,"Product Key :Insertion Index:"+insertionIndex);
        			Selection.setSelection(info,insertionIndex+1);
        		}
    		} else{
    			// With no field, the editable is rewritten directly and the cursor comes from
    			// formatKey.
    			s.clear();
    			s.append(key);
    			// Set cursor index
    			Selection.setSelection(s,cursorPosition);
    		}
    		updating=false;
		}
	}

	//-------------------------------------------------------------------------
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after){
		if(updating){
			return;
		}
		deleting=false;
		insertionIndex=-1;
		// An after value of zero means characters are only removed.
		if(after==0){
			autoSeparate=false;
			if (s.subSequence(start,start+count).toString().equals(separator)){
			}
			deleting=true;
	    	deletionIndex=Selection.getSelectionStart(s);
	    	LogHelper.log("REGISTRATION",1,"Product Key :Setting Deletion Index:"+deletionIndex);
			
		} else if(start<editText.getText().length()){
			insertionIndex=Selection.getSelectionStart(s);
			LogHelper.log("REGISTRATION",1,"Product Key :Setting Insertion Index:"+insertionIndex);
		}
	}

	//-------------------------------------------------------------------------
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(updating){
			return;
		}
	}
}
