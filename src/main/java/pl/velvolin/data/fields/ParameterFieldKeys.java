/*
 * String constants for the parameter keys shared across the app.
 */
package pl.velvolin.data.fields;

public class ParameterFieldKeys {
	/**
	 * The first six are not final, so they can be reassigned at runtime. Unlike the final ones,
	 * they are not compile-time constants that get inlined into callers, so a change is seen by
	 * everyone who reads them.
	 */
	public static String QUERY = "q";
	public static String DISTANCE = "dist";
	public static String CATEGORY = "category_id";
	public static String VIEW = "view";
	public static String TITLE = "title";
	public static String DESCRIPTION = "description";
	public static final String USER_ID = "user_id";
	public static final String RIAK_KEY = "riak_key";
	public static final String PROMOTION = "payment_code";
	public static final String PROMOTION_SMS_NUMBER = "sms_number";
	public static final String ACCEPT = "accept";
	public static final String REJECT_MAIL = "contactform";
	public static final String NEWSLETTER = "newsletter";
	public static final String OFFER_SEEK = "offer_seek";
	public static final String PERSON = "person";
	public static final String PRIVATE_BUSINESS = "private_business";
	public static final String PASSWORD = "password";
	public static final String MIN_ID = "min_id";
	public static final String GG = "gg";
	public static final String SKYPE = "skype";
	/**
	 * COMMUNICATOR and GG hold the same key, so both names produce the same parameter.
	 */
	public static final String COMMUNICATOR = "gg";
	public static final String PHONE = "phone";
	public static final String MAIL = "email";
	public static final String CITY = "city_id";
	public static final String DISTRICT = "district_id";
	public static final String REGION = "region_id";
	public static final String SUBREGION = "subregion_id";
	public static final String PRICE = "price";
	public static final String ORDER = "order";
	public static final String CURRENCY = "currency";
	public static final String SALARY_PARAM = "param_salary";
	public static final String OBSERVED = "observed";
	public static final String MAP_ZOOM = "map_zoom";
}
