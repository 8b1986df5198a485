/*
 * Converts between XML strings and JAXB-bound objects, and checks raw XML against a schema found
 * on the classpath. Each call builds a fresh JAXBContext for the given class, so no JAXB state is
 * kept between calls; the only shared state is the static loggers and the class name. The two
 * unmarshal methods read through a StAX reader with external entities and DTDs switched off, and
 * close it in finally. The variants without a schema collect JAXB validation events and fail on
 * any of them. The schema variants load the XSD by name through this class's loader. Marshalled
 * output is indented text taken from a StringWriter.
 */
package ca.lanvetor.csp.util;

import ca.lanvetor.csp.util.logging.Logger;
import ca.lanvetor.csp.util.logging.LoggerFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.util.ValidationEventCollector;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class XMLTransformationHelper {

	private static Logger sysLog = LoggerFactory.getLogger();
	  
  private static final String CLASS_NAME =
      XMLTransformationHelper.class.getSimpleName();
  /**
   * Second logger from the same factory call: validateXML writes its entry, exit and error lines
   * here, and its stack trace to sysLog.
   */
  private static Logger logger  = LoggerFactory.getLogger();

  /**
   * Transform XML string to JAXB object
   * 
   * @param xmlString
   * @param clazz
   * @return Object
   * @throws Exception
   */
  public static Object unmarshal(String xmlString, Class clazz) throws Exception {
    String procName = CLASS_NAME + ".unmarshal ";
    sysLog.info(">>> " + procName);
    XMLStreamReader xmlStreamReader = null;
    try {
      // CDATA wrapping around <value> tag content, when a value holds a raw '&' (one that starts
      // no entity such as "&amp;"), '<', '>' or '"'
      if (xmlString != null && xmlString.contains("<value>")) {
    	  // Wraps only when a value has a raw special character. The possessive group eats plain
    	  // characters and whole entity references after a <value>, then a raw '&', a '<' not
    	  // starting "</value>", '>' or '"' must follow. For "<value>a&b</value>", "&b" is no
    	  // entity because it has no ';', so the bare '&' matches. For "<value>a&amp;b</value>",
    	  // the group eats through "b", then "</value>" fails the lookahead, so no wrap happens.
    	  if (xmlString.matches("(?s).*<value>([^<>\"&]|&#?\\w+;)*+(&|<(?!/value>)|>|\").*")) {
    	        // Every <value> pair in the document gets wrapped, not only the one that matched.
    	        xmlString = xmlString.replaceAll("<value>", "<value><![CDATA[");
    	        xmlString = xmlString.replaceAll("</value>", "]]></value>");
    	  }
      }
      
      JAXBContext jc = JAXBContext.newInstance(clazz);

      Unmarshaller unmarshaller = jc.createUnmarshaller();
      
      // The collector records each event instead of stopping at the first one, and the events are
      // checked once unmarshalling returns.
      ValidationEventCollector collector = new ValidationEventCollector();
      unmarshaller.setEventHandler(collector);
      
      XMLInputFactory xif = XMLInputFactory.newFactory(); 
      // With external entities and DTD support off, the reader never loads anything named inside
      // the input.
      xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false); 
      xif.setProperty(XMLInputFactory.SUPPORT_DTD, false); 
      xmlStreamReader   = 
        xif.createXMLStreamReader( new StreamSource(new StringReader(xmlString)) ); 
      
      Object o =  unmarshaller.unmarshal(xmlStreamReader);
      
      // Any recorded event, even a warning, fails the call, and each event is logged first with
      // its linked exception, if any.
      if(collector.hasEvents()) {
          for(ValidationEvent e : collector.getEvents()) {
            sysLog.error(CLASS_NAME + ":unmarshal, "+clazz.getName()+" validation error: " + 
            (e.getLinkedException()==null?  e.getMessage(): e.getLinkedException().toString()+e.getMessage()));
          }
          // This exception is caught by the general catch below, which logs it again together with
          // the XML.
          throw new Exception("XML Validation error in JAXB Transformation");
        }
      
      sysLog.info("<<< " + procName);
      return o;
    } catch (JAXBException e) {
      // The logged XML is the string after any CDATA wrapping.
      sysLog.error(CLASS_NAME + ":unmarshal, Unmarshalling Exception: " + e.toString() + ", xml:" +
          xmlString);
      throw e;
    } catch (Exception e) {
      sysLog.error(CLASS_NAME + ":unmarshal, Unmarshalling Exception: " + e.toString() + ", xml:" +
          xmlString);
      throw e;
    } finally {
      // Runs on success and on failure; if close itself throws, that exception is the one that
      // leaves the method.
      if (xmlStreamReader != null) {
        xmlStreamReader.close();
      }
    }
  }

  /**
   * Transform JAXB object to XML string
   * 
   * @param o
   * @param clazz
   * @return String
   * @throws Exception
   */
  public static String marshal(Object o, Class clazz) throws Exception {

    String procName = CLASS_NAME + ".marshal ";
    sysLog.info(">>> " + procName);
    StringWriter writer = null;
    try {

      JAXBContext jc = JAXBContext.newInstance(clazz);
      Marshaller marshaller = jc.createMarshaller();

      ValidationEventCollector collector = new ValidationEventCollector();
      marshaller.setEventHandler(collector);

      // Output is indented with line breaks rather than written as a single line.
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

      // The StringWriter inside the result is read back through getWriter once marshalling is
      // done.
      StreamResult xmlResult = new StreamResult(new StringWriter());
      marshaller.marshal(o, xmlResult);
      
      // As in unmarshal, any event fails the call after each one is logged.
      if(collector.hasEvents()) {
        for(ValidationEvent e : collector.getEvents()) {
          sysLog.error(CLASS_NAME + ":unmarshal, "+clazz.getName()+" validation error: " + 
          (e.getLinkedException()==null?  e.getMessage(): e.getLinkedException().toString()+e.getMessage()));
        }
        throw new Exception("XML Validation error in JAXB Transformation");
      }

      writer = (StringWriter) xmlResult.getWriter();

      String xmlString = writer.getBuffer().toString();

      sysLog.info("<<< " + procName);
      return xmlString;
    } catch (JAXBException e) {
      sysLog.error(CLASS_NAME + ":marshal, Marshalling Exception: " + e.toString());
      throw e;
    } catch (Exception e) {
      sysLog.error(CLASS_NAME + ":marshal, Marshalling Exception: " + e.toString());
      throw e;
    } finally {
      try {
        // Closing a StringWriter has no effect; the catch exists because close declares
        // IOException.
        if (writer != null) {
          writer.close();
        }
      } catch (IOException e) {

      }
    }
  }

  /**
   * Transform XML string to JAXB object
   * 
   * @param xmlString
   * @param clazz
   * @param xsdFileName
   * @return
   * @throws Exception
   */

  public static Object unmarshal(String xmlString, Class clazz, String xsdFileName)
      throws Exception {
    String procName = CLASS_NAME + ".unmarshal with schema ";
    sysLog.info(">>> " + procName);
    XMLStreamReader xmlStreamReader = null;
    try {
      JAXBContext jc = JAXBContext.newInstance(clazz);
      Unmarshaller unmarshaller = jc.createUnmarshaller();

      // The XSD name is a classpath resource path, resolved with this class's loader.
      URL xsdFileUrl = XMLTransformationHelper.class.getClassLoader().getResource(xsdFileName);
      SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      Schema schema = schemaFactory.newSchema(xsdFileUrl);
      // No event handler is set, so JAXB's default handling applies and a schema error ends the
      // call with an exception. The CDATA wrapping of the other unmarshal method is not done here.
      unmarshaller.setSchema(schema);

      XMLInputFactory xif = XMLInputFactory.newFactory(); 
      xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false); 
      xif.setProperty(XMLInputFactory.SUPPORT_DTD, false); 
      xmlStreamReader   = 
        xif.createXMLStreamReader( new StreamSource(new StringReader(xmlString)) ); 

      Object o = unmarshaller.unmarshal(xmlStreamReader);
      sysLog.info("<<< " + procName);
      return o;
    } catch (JAXBException e) {
      // Both catches rethrow without logging, unlike the other methods in this class.
      throw e;
    } catch (Exception e) {
      throw e;
    } finally {
    	 if (xmlStreamReader != null) {
    	        xmlStreamReader.close();
    	      }
    }
  }

  /**
   * Transform JAXB object to XML string
   * 
   * @param o
   * @param clazz
   * @param xsdFileName
   * @return
   * @throws Exception
   */

  public static String marshal(Object o, Class clazz, String xsdFileName) throws Exception {
    String procName = CLASS_NAME + ".marshal with schema ";
    sysLog.info(">>> " + procName);
    StringWriter writer = null;
    try {
      JAXBContext jc = JAXBContext.newInstance(clazz);
      Marshaller marshaller = jc.createMarshaller();

      URL xsdFileUrl = XMLTransformationHelper.class.getClassLoader().getResource(xsdFileName);
      SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      Schema schema = schemaFactory.newSchema(xsdFileUrl);
      // The object is validated against the schema while it is being written.
      marshaller.setSchema(schema);

      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

      StreamResult xmlResult = new StreamResult(new StringWriter());
      marshaller.marshal(o, xmlResult);

      writer = (StringWriter) xmlResult.getWriter();

      String xmlString = writer.getBuffer().toString();

      sysLog.info("<<< " + procName);
      return xmlString;
    } catch (JAXBException e) {
      sysLog.error(CLASS_NAME + ":marshal, Marshalling with schema Exception: " + e.toString());
      throw e;
    } catch (Exception e) {
      sysLog.error(CLASS_NAME + ":marshal, Marshalling with schema Exception: " + e.toString());
      throw e;
    } finally {
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (IOException e) {

      }
    }
  }

  /**
   * Validate XML string against a schema on the classpath; validation errors are logged and thrown
   * 
   * @param clazz
   * @param schemaName
   * @param xmlString
   * @throws SAXException
   * @throws IOException
   */

  public static void validateXML(Class<?> clazz, String schemaName, String xmlString)
      throws SAXException, IOException {
    String procName = CLASS_NAME + ".validateXML ";
    logger.info(">>> " + procName);

    try {
      SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

      // The schema is looked up through the loader of clazz, not of this class.
      Schema schema = factory.newSchema(clazz.getClassLoader().getResource(schemaName));

      Source source = new StreamSource(new StringReader(xmlString));

      Validator validator = schema.newValidator();
      // block external DTDs and schemas referenced by the input document
      validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

      // With no error handler set, a schema error throws SAXException, so returning normally means
      // the XML is valid. An IOException passes straight out without logging.
      validator.validate(source);

    } catch (SAXException se) {
      // Validation failures, including an unsupported validator property, are logged and
      // rethrown, so the caller never takes unvalidated XML as valid.
      logger.error(CLASS_NAME + ":validateXML, " + clazz.getName() + " validation error: ");
      // Logs the exception itself, so its stack trace goes to the system log.
      sysLog.log(Logger.ERROR, se);
      throw se;
    }
    // Reached only when validation succeeds.
    logger.info("<<< " + procName);
  }



}
