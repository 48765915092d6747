package com.lanvilio.homeapp;

public class StringMatcher {
	/*******************************************************************************
     * Checks whether pattern occurs in text, starting at the first position of text
     * where the first character of pattern appears
     * 
     * @param text
     * @param pattern
     *
     * @return true if the whole pattern was matched
     */
    public static boolean match(String text, String pattern)
    {    	
    	//initialize variables
        int precharacter = 0, patterncharacter = 0;
        // A match needs pattern characters to run consecutively from the first text position where
        // they begin to match; a later occurrence after a partial match is not found.
        boolean rtrn=false; //true when the whole pattern was matched

        if(text==null || pattern==null){
            return false;
        }
        
        // A pattern longer than the text can never match, so this check also ensures text is
        // non-empty whenever pattern is.
        if(pattern.length()>text.length()){
            return false;
        }
        
        //char comparison to iterate through strings
        do {
            // An empty pattern with non-empty text reaches charAt(0) and throws; if both are
            // empty, this line throws too.
            if(pattern.charAt(patterncharacter)==text.charAt(precharacter)){
                precharacter++;
                patterncharacter++;
            } else {
                // once matching has started, a mismatch ends the search
                if(patterncharacter>0) break;
                precharacter++;
            }
        } while(precharacter<text.length() && patterncharacter<pattern.length());
        
        //Perform comparison and return value
        if (patterncharacter==pattern.length()){
            rtrn = true;
        }
        
        return rtrn;
    }
}
