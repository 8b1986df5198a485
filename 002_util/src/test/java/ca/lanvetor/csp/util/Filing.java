/*
 * Fields are bound directly, through field access, and marshalled in the fixed order set by
 * propOrder.
 */
package ca.lanvetor.csp.util;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/** The JAXB class of the XML tests; filing.xsd is its schema. */
@XmlRootElement(name = "filing")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "name", "value", "filed", "received" })
public class Filing {
	String name;
	String value;
	// The adapters set the text form of each date: the marshal test expects the day alone for
	// filed and the day with its time for received.
	@XmlJavaTypeAdapter(DateAdapter.class)
	Date filed;
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	Date received;
}
