/*
 * Plain result of posting an ad; success starts false until something sets it.
 */
package pl.velvolin.data.net.responses;

public class PostAdResponse {
	public boolean success = false;
	public String adId;
}
