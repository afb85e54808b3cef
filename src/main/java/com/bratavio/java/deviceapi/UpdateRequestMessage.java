/*
 * Builds the status update posted to the updateRequest path, with slots for requestToken, status,
 * error, date and statusParam. Each constructor fills a subset and leaves the rest null, which
 * serialize omits.
 */
package com.bratavio.java.deviceapi;

public class UpdateRequestMessage extends JsonMessage {

	/**
	 * Called by every constructor right after super(5) has allocated the arrays.
	 */
	public void initKeys(){
		keys[0] = "requestToken";
		keys[1] = "status";
		keys[2] = "error";
		keys[3] = "date";
		keys[4] = "statusParam";

	}
	
	public UpdateRequestMessage(String requestToken, String requestStatus) {
		super(5);
		initKeys();
		values[0] = requestToken;
		values[1] = requestStatus;
	}

	public UpdateRequestMessage(String requestToken, String requestStatus,
			String error) {
		super(5);
		initKeys();
		values[0] = requestToken;
		values[1] = requestStatus;
		values[2] = error;
	}

	public UpdateRequestMessage(String requestToken, String requestStatus,
			String error, long date, String statusParam) {
		super(5);
		initKeys();
		values[0] = requestToken;
		values[1] = requestStatus;
		values[2] = error;
		// The long is autoboxed to Long and serialized as a JSON number, unlike the string fields.
		values[3] = date;
		values[4] = statusParam;
	}

	public UpdateRequestMessage(String requestToken, String requestStatus,
			String error, String statusParam) {
		super(5);
		initKeys();
		values[0] = requestToken;
		values[1] = requestStatus;
		values[2] = error;
		// The date slot stays null here, so this form sends no date key.
		values[4] = statusParam;
	}

	@Override
	public String getEndpoint() {
		return this.baseUrl
				+ "rsvc/deviceapi/updateRequest/v1.0";
	}
}
