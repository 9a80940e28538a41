/*
 * String map of extra Atinternet parameters, filled by its nested Builder. The setters store
 * optional values, and build copies only the non-null ones into a new map under fixed keys.
 */
package pl.velvolin.tracker.trackers;

import java.util.HashMap;

public class XtraAtInternetParams extends HashMap<String, String> {
	
	public void addParam(String key, String value) {
		put(key, value);
	}

	public static class Builder {
		
		private String actionType;
		private String category;

		private String province;
		private String city;
		
		private String keyword;
		/**
		 * pageNo is an Integer, so an unset page stays null and is left out, while setPage(0) is
		 * kept and sent as "0".
		 */
		private Integer pageNo;
		
		private String subcategory;
		private String adId;
		private String subsubcategory;
		
		public void setActionType(String acitonType) {
			this.actionType = acitonType;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public void setPage(int pageNo) {
			this.pageNo = pageNo;
		}
		
		public void setSubcategory(String subcategory)
		{
			this.subcategory = subcategory;
		}
		
		public void setAdId(String adId)
		{
			this.adId = adId;
		}

		public void setSubsubcategory(String subsubcategory) {
			this.subsubcategory = subsubcategory;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}
		
		/**
		 * Example: after setActionType("loaded"), setProvince("x") and setPage(3), build returns
		 * {action_type=loaded, provinces=x, page_nb=3}. Province and city go under the plural keys
		 * "provinces" and "cities". Each call makes a fresh map, so the same builder can be built
		 * repeatedly.
		 */
		public XtraAtInternetParams build() {
			XtraAtInternetParams map = new XtraAtInternetParams();
			if (actionType != null) {
				map.addParam("action_type", actionType);
			}
			if (category != null) {
				map.addParam("category", category);
			}
			if (subcategory != null) {
				map.addParam("subcategory", subcategory);
			}
			if (subsubcategory != null) {
				map.addParam("subsubcategory", subsubcategory);
			}
			if (province != null) {
				map.addParam("provinces", province);
			}
			if (city != null) {
				map.addParam("cities", city);
			}
			if (keyword != null) {
				map.addParam("keyword", keyword);
			}
			if (pageNo != null) {
				map.addParam("page_nb", String.valueOf(pageNo));
			}
			if ( adId != null ) {
				map.addParam("ad_id", adId);
			}

			return map;
		}
	}
}
