package ca.lanvetor.csp.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;

/**
 * Utility class
 *
 */
public class ValidateUtil {

	/**
     * Checks input for non-normalized paths
     *
     * @param path
     *            String
     * @return boolean
     */
	public static boolean validPath(String path){
		// The whole string must be letters, digits, underscore, slash, backslash, colon or dot, with
		// no ".." segment. So "C:\dir/a.txt" passes, while "a b", "../a" and "" fail. A null path
		// throws.
		if (path.matches("[/:/.\\\\\\w]+") && !path.matches("(.*[/\\\\])?\\.\\.([/\\\\].*)?")) {
			return true;
		}
		return false;
	}

	/**
	 * generate random string of eight lowercase letters
	 * @return char[]
	 */
	public static char[] generateString(){
		String characters   = "abcdefghijklmnopqrstuvwxyz";
		int length = 8;
		char[] text = new char[length];
		int index = 0;
		SecureRandom r = null;
		try {
			r = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
		}
		// Each of the eight characters is drawn from the 26 lowercase letters.
		for (int i = 0; i < length; i++) {
			if(r !=null){
				index = r.nextInt(characters.length());
			}
			else{
				index = 0;
			}
			text[i] = characters.charAt(index);
		}
		return text;
	}

	/**
     * Checks input for CR and LF characters
     *
     * @param str
     *            String
     * @return boolean
     */
	public static boolean isValidatedWithoitCRLF(String str){

		String LF = "\n";
		String CR = "\r";
		String CRLF = "\r\n";
		boolean isValidated;
		// A null string throws NullPointerException.
		if (str.indexOf(LF) >= 0 || str.indexOf(CR) >= 0 || str.indexOf(CRLF) >= 0){
			isValidated=false;
		}else{
			isValidated=true;
		}
		return isValidated;
	}


	public static String replaceCRLF(String str){

		String clean = str.replace('\n', '_').replace('\r', '_');
		if (ESAPI.securityConfiguration().getLogEncodingRequired()) {
			clean = ESAPI.encoder().encodeForHTML(str);
			if (!str.equals(clean)) {
				clean += " (Encoded)";
			}
		}
		return clean;
	}

    /**
     * Mask credit card number, leaving the last five characters visible
     */
    public static String maskCreditNumber(String cardNumber){
        final int displayCount = 5;

        // Null, and numbers of five characters or fewer, come back unmasked. "1234567890" becomes
        // "*****67890".
        if (null==cardNumber || cardNumber.length()<=displayCount) {
            return cardNumber;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.repeat("*", cardNumber.length() - displayCount));
        sb.append(cardNumber.substring(cardNumber.length() - displayCount));
        return sb.toString();
    }



    /**
     * replace characters unacceptable in file names
     */
    public static String escapeFileName(String fileName) {
        if(fileName == null || fileName.length() < 1) {
            return fileName;
        }
        
        StringBuilder sb = new StringBuilder();
        char[] inputChars = fileName.toCharArray();
        char[] specialChars = new char[] {'\\', '/',  ':', '*',  '?',  '\"', '<',  '>',  '|'};
        
        for (char c : inputChars) {
            boolean found = false;
            for (char f : specialChars) {
                if (c == f) {
                    found = true;
                    break;
                }
            }
            // Each reserved character becomes one space, so the length is kept: "a/b:c" gives "a b
            // c".
            sb.append(found ? ' ' : c);
        }
        
        return sb.toString(); 
    }
}
