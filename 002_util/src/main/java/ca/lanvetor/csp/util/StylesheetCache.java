/*
 * Compiles each XSLT stylesheet once into Templates, kept in a static map by file name, and hands
 * out a fresh Transformer from them on every call. All methods synchronize on the class, so map
 * reads and writes never interleave.
 */
package ca.lanvetor.csp.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class StylesheetCache {
	private static Map<String, Templates> cache =  new HashMap<String, Templates>();
	
    public static synchronized Transformer newTransformer(String xsltFileName, InputStream xslFileStream) throws TransformerConfigurationException {
        // The name is the only key: on a hit the given stream is left unread, even if it holds a
        // different stylesheet.
        Templates templates = cache.get(xsltFileName);
        TransformerFactory transFact = null;

        if (templates == null) {
            Source xslSource = new StreamSource(xslFileStream);
            transFact = TransformerFactory.newInstance();
            // Block external DTDs and stylesheets. A factory that does not take these attributes
            // throws here, before compiling.
            transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
           templates = transFact.newTemplates(xslSource);
           // Only a stylesheet that compiled is stored; if compiling throws, nothing is cached and
           // the next call tries again.
           cache.put(xsltFileName, templates);
        }
        // The Templates are shared, but each caller gets its own Transformer, which is not meant
        // for use by several threads at once.
        return templates.newTransformer();
    }

    private StylesheetCache() {}   // This should not be called!

    // These methods should be used with care:

    public static synchronized void clearAll() {
        // After clearing, the next newTransformer call compiles again from the stream it is
        // passed.
        cache.clear();
    }

    public static synchronized void clear(String xsltFileName) {
        cache.remove(xsltFileName);
    }
}
