package ca.lanvetor.csp.util;

import ca.lanvetor.csp.util.logging.Logger;
import ca.lanvetor.csp.util.logging.LoggerFactory;

import java.nio.CharBuffer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertySearchCharBlockingUtil {
	private static Logger logger = LoggerFactory.getLogger();
	private static final String CLASS_NAME = PropertySearchCharBlockingUtil.class.getSimpleName();
	/**
	 * Computed once at class load. A bad property makes class initialization fail, and the class
	 * stays unusable afterwards.
	 */
	private static final String BLOCKED_CHARS = getBlockedChars();
	  
	/*
	 * From property.search.blocked.chars, get blocked chars.
	 * 
	 * Format of the {@code property.search.blocked.chars}:
	 * - If only contains a range, eg: 33-47, then it means ASCII code 33 to 47 are blocked.
	 * - If only contains a single code, eg: 45, then it means ASCII code 45 is blocked.
	 * - Support mixed mode, eg: 40, 80-90, 110-135, 184-255, etc.
	 * 
	 */
	private static String getBlockedChars() {
		final String methodName = CLASS_NAME +".getBlockedChars ";
		logger.info(">>> " +methodName);
		
		String res = null;

		try {
			String conf = PropsBase.getInstance().getProperty("property.search.blocked.chars");
			logger.debug(methodName +"property.search.blocked.chars=" +conf);		

			// Spaces are stripped, so "40, 80-90" parses the same as "40,80-90".
			conf = conf.replaceAll(" ", "");

			String[] tokens = conf.split(",");
			TreeSet<Integer> codes = new TreeSet<Integer>();
			for (int i = 0; i < tokens.length; i++) {
				String curtoken = tokens[i];
				if (!curtoken.contains("-")) {
					// A single code such as "45" becomes the range "45-45".
					curtoken += "-" +curtoken;
				}
				
				String[] ends = curtoken.split("-");
				if (ends.length != 2) {
					throw new Exception("Invalid character block in property.search.blocked.chars: " +tokens[i]);
				}
				
				// The TreeSet orders the two ends, so "90-80" acts as "80-90", and "45-45"
				// collapses to one element.
				TreeSet<Integer> bends = new TreeSet<Integer>();
				for (String one : ends) {
					bends.add(Integer.parseInt(one));
				}
	
				//now from the beginning to the end
				for(int bi=bends.first(); bi<=bends.last(); bi++) {
					// Any code outside 0-255 rejects the whole setting.
					if (bi < 0 || bi > 255) {
						throw new Exception("character code out of range (0-255): " +bi);
					}
	
					//remove duplicated. If already exists in set, then discarded
					codes.add(bi);
				}
			}
			
			//blocked characters
			CharBuffer resbuf = CharBuffer.allocate(codes.size());
			for (int i: codes) {
				resbuf.put((char)i);
			}
			// Each blocked code appears once, in ascending order, as a char from 0 to 255.
			res = new String(resbuf.array(), 0, resbuf.position());

			logger.debug(methodName +"# of blocked characters: " +res.length());
		}
		catch(Throwable t) {
			logger.warn(methodName, t);
			logger.error(t.getMessage());
			
			throw new RuntimeException(t);
		}

		logger.info("<<< " +methodName +"(" +res.length() +")");
		return res;
	}

	/*
	 * Return all valid characters (codes 0-255 that are not blocked) as javascript unicode escapes
	 */
	public static String getJSValidChars() throws Exception {
		// One byte per allowed code. For example, 16 blocked codes leave 240 bytes. The size
		// relies on BLOCKED_CHARS having no duplicates, which the TreeSet guarantees.
		byte[] bytes = new byte[256 -BLOCKED_CHARS.length()];
		for (int i = 0, j = 0; i < 256; i++) {
			if (BLOCKED_CHARS.indexOf(i) < 0) {
				bytes[j++] = (byte)i;
			}
		}

		// Decoding as windows-1252 turns bytes 128-159 into that charset's characters rather than
		// those raw code points.
		String validChars = new String(bytes, "windows-1252");
	    StringBuilder sb = new StringBuilder();
	        char[] cs = validChars.toCharArray();
	        for (Character sc: cs) {
	            // Adding 0x10000 and dropping the first hex digit pads to four digits. For
	            // example, 'A' (0x41) gives "0041".
	            sb.append("\\u" + Integer.toHexString(0x10000 + sc).substring(1, 5));
	        }
	        return sb.toString();
	}
	
	
	/**
	 * Checks the input string for property search criteria for character entities and blocked characters.
	 * @param target The original input string from the user
	 * @return The invalid string that caused by wrong character inputs.
	 */
	public static String blockedChars(String target){
		// put the invalid values into this blockedChars as blocked characters. Logging them in the end.
		String blockedChars = "";
		//Check if there is &#...;
		if(target !=null && !target.isEmpty()){
			// Matches hex-digit entities like "&#41;", and "&#;" as well. They are removed before
			// the per-character scan, so their '&', '#' and ';' are not reported a second time.
			String regexp = "\\&\\#[a-fA-F0-9]*\\;";
			Pattern ptn = Pattern.compile(regexp);
			Matcher mch = ptn.matcher(target);
			while(mch.find()){
				blockedChars += target.substring(mch.start(), mch.end());
			}
			if(!blockedChars.isEmpty()){
				// Replace all of the &#...; here
				target = mch.replaceAll("");
			}
		}
		for(int i = 0; target!= null && i < target.length(); i++){
			if(BLOCKED_CHARS.indexOf(target.charAt(i)) >= 0){
				blockedChars += target.charAt(i);
			}	
		}
		// if there is invalid chars found, send an alert for it.
		if(!blockedChars.isEmpty()){
			byte[] bytes = new byte[blockedChars.length()];
			for(int i = 0; i < blockedChars.length(); i++){
				// Only the low 8 bits are kept. Blocked characters are all 0-255 and entity text
				// is ASCII, so the log shows the reported text.
				bytes[i] = (byte)blockedChars.charAt(i);
			}
			try {
				logger.warn(CLASS_NAME +".blockedChars: " +new String(bytes, "windows-1252"));
			} catch (Exception e) {
				logger.warn(CLASS_NAME +".blockedChars ", e);	
			}
		}
		// An empty result means nothing was blocked. A null target also returns "".
		return blockedChars;
	}
	
	/*
	 * Upper-cases the target to match the client-side script: code point 181 is kept as is
	 * and characters above 255 are escaped as &#code;
	 */
	public static String toUpperCase(String target){
		if(target != null && !target.isEmpty()){
			StringBuilder res = new StringBuilder();
			for(int i=0; i < target.length();i+=Character.charCount(target.codePointAt(i))){
				int uchar = Character.toUpperCase(target.codePointAt(i));
				// Code 181 would uppercase to 924, which is above 255 and would be escaped.
				// Instead it is kept unchanged.
				if(target.codePointAt(i) == 181) { 
					uchar=181; 
					logger.info(CLASS_NAME +".toUpperCase, keep consistency with js: " +target.codePointAt(i) +"=>" +uchar);
				}
				// For example, 255 uppercases to 376 and is emitted as "&#376;".
				if(uchar > 255){
					String repl = "&#"+uchar+";";
					logger.info(CLASS_NAME +".toUpperCase, escape char " +uchar +" with " +repl);
					res.append(repl);
				}else{
					res.appendCodePoint(uchar);
				}
			}
			return res.toString();
		}else{
			return target;
		}
	}
}
