/*
 * Converts text to and from a form where characters outside the kept set become "&#<decimal>." and
 * '&' can become "&amp.". Each ampersand behaviour can be switched per instance.
 */
package com.prinodex.share;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeUtils {
    
    /**
     * Shared instance with both ampersand options fixed on; its setters throw, so no caller can
     * change its behaviour.
     */
    public static final UnicodeUtils instance = new UnicodeUtils() {
        @Override
        public void setAmpersandEscape(boolean b) {
            throw new IllegalArgumentException("Cannot set the global instance");
        }
        @Override
        public void setAmpersandUnescape(boolean ampersandUnescape) {
            throw new IllegalArgumentException("Cannot set the global instance");
        }};

    boolean ampersandEscape = true;
    boolean ampersandUnescape = true;
    
    public UnicodeUtils(){
        
    }
    
    public String unescape(String val) {
        if(val == null) return val;
        StringBuffer sb = new StringBuffer();
        // The trailing dot matches any one character, which ends the number. Numeric escapes are
        // decoded before "&amp.", so "a&é" escapes to "a&amp.&#233." and comes back as "a&é".
        Pattern escape = Pattern.compile("&#(\\d+).");
        Matcher m = escape.matcher(val);
        while(m.find()){
            m.appendReplacement(sb, "");
            String group = m.group(1);
            // Values above 65535 wrap when cast to char, and digit runs too long for an int throw
            // NumberFormatException.
            sb.append((char)Integer.parseInt(group));
        }
        m.appendTail(sb);
        if(ampersandUnescape){
            return sb.toString().replaceAll("&amp.","&");
        } else {
            return sb.toString();
        }
    }

    public String escape(String val) {
        if(null == val) return null;
        StringBuffer result = new StringBuffer();
        for(int i=0;i<val.length();i++){
            char c = val.charAt(i);
            if(ampersandEscape && (c=='&')) {
                result.append("&amp.");
            } else if((c<128) || (c==174) || (c==175)){
                result.append(c);
            } else {
                result.append("&#");
                result.append(Integer.toString(c));
                result.append(".");
            }
        }
        
        return result.toString();
    }

    public void setAmpersandEscape(boolean b) {
        ampersandEscape = b;
    }

    public boolean isAmpersandEscape() {
        return ampersandEscape;
    }

    public boolean isAmpersandUnescape() {
        return ampersandUnescape;
    }

    public void setAmpersandUnescape(boolean ampersandUnescape) {
        this.ampersandUnescape = ampersandUnescape;
    }


}
