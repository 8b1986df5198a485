/*
 * Turns a page list such as "1-3, 7" into the integers [1, 2, 3, 7], expanding each inclusive
 * range and keeping input order and duplicates.
 */
package ca.lanvetor.csp.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

public final class CspUtils {

	public static List<Integer> createPagesFromText(String pages) throws IllegalArgumentException
	{
		// Null or empty input yields null rather than an empty list.
		if (pages == null || pages.equals("")) 
			return null;
		
		String rangeSeparator = "-";
		String rangeArraySeparator = ",";
		
		List<Integer> result = new ArrayList<Integer>();
		
		for(String range : pages.split(rangeArraySeparator))
		{
			// Only an empty segment between commas, as in "1,,2", reaches this; split drops a
			// trailing empty segment, and a blank one fails parsing below.
			if (range.length()==0) {
				throw new IllegalArgumentException("Error case 1 - Pages field is invalid, pages:" + pages);				
			}

			String rangeValue = range.trim();
			try {
				if (rangeValue.contains(rangeSeparator))
				{
					String[] rangeParts = rangeValue.split(rangeSeparator);
					// "3-" splits to one part and fails here, while a reversed range such as "5-3"
					// passes but adds no pages.
					if(rangeParts.length != 2)
						throw new IllegalArgumentException("Error case 2 - Pages field is invalid, pages:" + pages);
					
					IntStream.rangeClosed(Integer.parseInt(rangeParts[0].trim()),
										  Integer.parseInt(rangeParts[1].trim())).forEach(value -> result.add(value));
				}
				else
					result.add(Integer.parseInt(rangeValue));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Error case 3 - Pages field is invalid, pages:" + pages);				
			}
		}
		return result;
	}	
}
