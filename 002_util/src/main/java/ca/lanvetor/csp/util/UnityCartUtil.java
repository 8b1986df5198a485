package ca.lanvetor.csp.util;

import ca.lanvetor.csp.util.logging.Logger;
import ca.lanvetor.csp.util.logging.LoggerFactory;
import ca.lanvetor.unity.pricing.PriceResult;
import ca.lanvetor.unity.pricing.ProductAttributeInstance;
import ca.lanvetor.unity.webapp.ucart.vo.Cart;

public class UnityCartUtil {
	
	private static Logger logger = LoggerFactory.getLogger();	

	
	/**
	 * Determines to put check or delete icon in the view
	 * @param prk key of the PriceResult for which we are checking
	 * @param cart cart holding the price results
	 * @return true to put a check box in view.
	 */
	public static boolean isCartItemRemovable(String prk, Cart cart) {
		
		String methodName =  UnityCartUtil.class.getSimpleName() + ": isCartItemRemovable ";
		logger.debug(">>> "+methodName );
		

		// use prk to find the price result
		PriceResult[] allprs = cart.getIpba().getPriceResults();
		PriceResult pr = null;
		// There is no break, so if several price results share the key, the last one wins. A null
		// prk throws NullPointerException.
		for (int i = 0; i < allprs.length; i++) {
			if (prk.equals(allprs[i].getPriceResultKey())) {
				// found it
				pr = allprs[i];
			}
		}
		if (pr == null) {
			RuntimeException re = new RuntimeException("PriceResult NOT found with key: " + prk);
			logger.warn(methodName + re.getMessage());
			throw re;
		}
		
		// get attributes
		ProductAttributeInstance []pa=pr.getAttributeInstances();
		String sdsid=null;
		String ssid = null;
		for (int k = 0; k < pa.length; k++) {
			// Names match ignoring case. A repeated attribute keeps its last value.
			if ("DependentServiceId".equalsIgnoreCase(pa[k].getName())) {
				sdsid = pa[k].getValue();
			}
			else if ("ServiceId".equalsIgnoreCase(pa[k].getName())) {
				ssid = pa[k].getValue();
			}
		}
		// is this not dependent service
		if (sdsid == null) {
			logger.debug("<<< " + methodName +"true, No DependentServiceId for ServiceId:"+ssid);
			return true;
		}
		// From here on, a missing or non-numeric ServiceId or DependentServiceId throws
		// NumberFormatException, since Long.parseLong rejects null and non-digits.
		logger.debug(methodName + "ServiceId:" + ssid + ", DependentServiceId:" + sdsid);
		
		// compare service id and dep service id (long string compare)
        long dsid = 0;
        long sid = 0;
        try {
            dsid = Long.parseLong(sdsid);
        } catch (NumberFormatException t ) {
            logger.warn(methodName + "Error parsing DependentServiceId: " + sdsid);
            throw t;
        }
        try {
            sid = Long.parseLong(ssid);
        } catch (NumberFormatException t ) {
            logger.warn(methodName + "Error parsing ServiceId: " + ssid);
            throw t;
        }

		// compare
		if (dsid == sid) {
			logger.debug("<<< " + methodName +"true, depends on itself.");
			return true;
		}
		
		
		// need to find a price r that has this service id as depService id for the enry product successfully configured
		for (int i = 0; i < allprs.length; i++) {
			pa = allprs[i].getAttributeInstances();
			ssid = null;
			for (int k = 0; k < pa.length; k++) {
				if ("ServiceId".equalsIgnoreCase(pa[k].getName())) {
					ssid = pa[k].getValue();
					break;
				}
			}

			// ssid for this dependent service
		    if (ssid == null || ssid.trim().isEmpty()) {
		        continue;
		    }
            long sid1 = 0;
            try {
                // A single unparseable ServiceId anywhere in the cart makes the whole check throw.
                sid1 = Long.parseLong(ssid);
            } catch (NumberFormatException t ) {
                logger.warn(methodName + "Error parsing ServiceId: " + ssid, t);
                throw t;
            }
			
			// dont compare with itself
			if (sid1 == sid) {
			    continue;
			}

			if (sid1 == dsid ) {
				logger.debug("<<< " + methodName +"false, Found DependentServiceId = "+ sid1);
				return false;
			}			
		}
		
		logger.debug("<<< " + methodName +"true, DependentServiceId NOT found.");
		return true;
	}


}
