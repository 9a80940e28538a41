/*
 * Package-private status strings that ResponseStatus inherits and uses without qualification.
 */
package pl.velvolin.data.net.responses;

interface ResponseStatusExtra {
	String STATUS_SUCCESS = "success";
	String STATUS_OK = "ok";
	String STATUS_ERROR = "error";
}
