package garrara.auctionsieve.ebay;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * An eBay category: its id on one site, and its name when known.
 */
public class Category {

	public String id;
	public String name = "";
	public EbaySite ebaySite = EbaySite.defaultEbaySite;
	public boolean hasSubCategories = false;

	public Category(String id) {
		this.id = id;
	}

	/**
	 * The site's country code followed by the id, e.g. "UK1234".
	 */
	public String getFullId() {
		return ebaySite.getCountryCode() + id;
	}

	/**
	 * Reads ids separated by spaces or commas, each with an optional country code prefix, e.g.
	 * "UK1234, 5678 DE99". An id without a prefix belongs to the default site; a prefix with no
	 * id after it is skipped.
	 */
	public static ArrayList<Category> getCategories(String categoryIds) {
		ArrayList<Category> categories = new ArrayList<Category>();
		// A null string gives an empty list. So does an empty or all-separator string, which
		// yields no tokens.
		if (categoryIds == null)
			return categories;
		StringTokenizer st = new StringTokenizer(categoryIds, " ,\t");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int i = 0;
			// Leading letters are the country code. In "UK1234", i stops at 2, giving the site
			// "UK" and the id "1234".
			while (i < token.length() && Character.isLetter(token.charAt(i)))
				i++;
			String id = token.substring(i);
			if (id.length() == 0)
				continue;
			Category category = new Category(id);
			// An unknown prefix such as "XX12" still gets a site, because EbaySite.get falls back
			// to the default site.
			if (i > 0)
				category.ebaySite = EbaySite.get(token.substring(0, i));
			else
				category.ebaySite = EbaySite.defaultEbaySite;
			categories.add(category);
		}
		return categories;
	}

	/**
	 * The full ids separated by spaces, as getCategories reads them back.
	 */
	public static String categoryListToIdList(ArrayList<Category> categories) {
		StringBuilder sb = new StringBuilder();
		for (Category category : categories) {
			// A space goes only between ids, so an empty list gives "" and one category gives just
			// its full id.
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(category.getFullId());
		}
		return sb.toString();
	}

	/**
	 * The name, as lists show it; the full id while the name is not known.
	 */
	public String toString() {
		if (name == null || name.length() == 0)
			return getFullId();
		return name;
	}
}
