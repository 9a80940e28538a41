/*
 * Maps the status strings found in replies onto Success or Error.
 */
package pl.velvolin.data.net.responses;

public enum ResponseStatus implements ResponseStatusExtra{
	Success("success"),
	Error("error");

	private String value;

	ResponseStatus(String name){
		value = name;
	}

	/**
	 * Returns null for null or unknown text. Both success and ok give Success, so
	 * fromName("ok").getName() returns success.
	 */
	public static ResponseStatus fromName(String name){
		ResponseStatus rs = null;

		if(name != null){
			if(name.equals(STATUS_SUCCESS) || name.equals(STATUS_OK)){
				rs = Success;
			}
			else if(name.equals(STATUS_ERROR)){
				rs = Error;
			}
		}

		return rs;
	}

	public String getName(){
		return value;
	}
}
