/*
 * Static helpers that shorten or mask strings for display, each returning null for null input.
 * Filtered or cut-down results end in "...", while masked results keep the input's length and show
 * '*' for each hidden character.
 */
package ca.lanvetor.csp.util;

public final class StringFilterUtil {

    public static final String acceptAlphabeticChars(final String inputStr, final int maxCount) {
        if (inputStr == null) {
            return null;
        }
        char[] chars = inputStr.toCharArray();
        StringBuilder sb = new StringBuilder();
        boolean skip = false;
        for (char c : chars) {
            if ( (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') ) {
                sb.append(c);
            } else {
                skip = true;
            }
            // The check runs after the append, so the result holds at most maxCount letters when
            // maxCount is 1 or more; for example "abcdef" with maxCount 3 stops at "abc".
            if (sb.length() >= maxCount){
                break;
            }
        }
        // The marker is added when a non-letter was dropped or the input was cut short: "ab1cd"
        // with maxCount 10 gives "abcd...", and "abcdef" with maxCount 3 gives "abc...".
        if (skip || inputStr.length() != sb.length()){
            sb.append("...");
        }
        return sb.toString();
    }
    
    public static final String left(final String inputStr, final int size) {
        if (inputStr == null) {
            return null;
        }
        // For example "abcdef" with size 3 gives "abc..."; input of size characters or fewer comes
        // back unchanged.
        if (inputStr.length() > size){
            return (inputStr.substring(0, size) + "...");
        }
        return inputStr;
    }
    
    public static final String maskingEnd(final String inputStr, final int size) {
        return maskString(inputStr, size, false);
    }
    
    public static final String maskingStart(final String inputStr, final int size) {
        return maskString(inputStr, size, true);
    }
    
    
    public static final String maskString(final String inputStr, final int size, final boolean maskingStart) {
        if (inputStr == null) {
            return null;
        }
        char[] chars = inputStr.toCharArray();
        StringBuilder sb = new StringBuilder();
        try {
            int count = 0;
            for (char c : chars) {
                // Masking the start keeps only the last size characters, so "123456789" with size
                // 4 gives "*****6789"; the other branch keeps the first size instead, giving
                // "1234*****".
                if (maskingStart){
                    if (chars.length - count > size){
                        sb.append('*');
                    } else {
                        sb.append(c);
                    }
                } else {
                    if (count < size) {
                        sb.append(c);
                    } else {
                        sb.append('*');
                    }
                }
                count++;
            }
        } catch (Exception e){
        }
        return sb.toString();
    }

}
