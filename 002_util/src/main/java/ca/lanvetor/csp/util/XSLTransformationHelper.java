/*
 * Applies an XSLT stylesheet, loaded from the classpath by name, to an XML string and returns the
 * result as a string. The stylesheet stream and the input are handed to a Transformer from
 * StylesheetCache, and an empty result counts as failure. Both the output writer and the
 * stylesheet stream are closed in finally.
 */
package ca.lanvetor.csp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transform xml and xsl to ordered xml string
 * 
 *
 */
public class XSLTransformationHelper {
    /**
     * Transform xml and xsl to ordered xml string
     * 
     * @param xmlString
     * @param xsltFileName
     * @return xmlString
     * @throws Exception
     */
    public String transformXML(String xmlString, String xsltFileName) throws Exception {
	InputStream xslFileStream = null;
	StringWriter writer = null;

	try {
	    ClassLoader curClassLoader = getClass().getClassLoader();
	    // getResourceAsStream returns null when no resource has this name.
	    xslFileStream = curClassLoader.getResourceAsStream(xsltFileName);
	    // StylesheetCache receives both the file name and the open stream.
	    Transformer transformer = StylesheetCache.newTransformer(xsltFileName, xslFileStream);
	    StreamResult outputResult = new StreamResult(new StringWriter());

	    transformer.transform(new StreamSource(new StringReader(xmlString)), outputResult);
	    writer = (StringWriter) outputResult.getWriter();
	    String transformedXmlString = writer.getBuffer().toString();
	    // The buffer's toString never returns null, so this rejects output that is empty or only
	    // whitespace.
	    if (transformedXmlString == null || transformedXmlString.trim().length() == 0) {
		throw new Exception("Issue in Tranformation");
	    }
	    return transformedXmlString;
	} finally {
	    try {
		if (writer != null) {
		    writer.close();
		}
	    } catch (IOException e) {

	    }
	    // Each close has its own try, so a failure closing the writer does not skip closing the
	    // stylesheet stream.
	    try {
		if (xslFileStream != null) {
		    xslFileStream.close();
		}
	    } catch (IOException e) {

	    }
	}
    }
    
  
}
