/*
 * JAXB adapter mapping between Date and "yyyy/MM/dd HH:mm:ss" text in the JVM default time zone;
 * null passes through unchanged both ways.
 */
package ca.lanvetor.csp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DateTimeAdapter extends XmlAdapter<String, Date> {
    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @Override
    public Date unmarshal(String text) throws Exception {
    	if (text != null) {
    		// Text without the time part fails to parse and throws ParseException.
    		return format.parse(text);
    	}
		return null;
    }

    @Override
    public String marshal(Date date) throws Exception {
    	if (date != null) {
    		return format.format(date);
    	}
		return null;
    }
}
