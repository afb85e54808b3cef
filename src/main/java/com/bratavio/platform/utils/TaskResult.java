package com.bratavio.platform.utils;

/**
 * Carries an outcome as either a boolean success or an int code. Whichever style is unused stays
 * false or 0.
 */
public class TaskResult {

	private boolean success;
	private String message;
	private Object data;
	private int code;
	private boolean completed=false;
	
	public TaskResult(boolean success, String message, Object data) {
		super();
		this.success = success;
		this.message = message;
		this.data = data;
	}
	
	public TaskResult(int code, String message, Object data) {
		super();
		this.code = code;
		this.message = message;
		this.data = data;
	}
	
	/**
	 * The no-argument and message-only forms both mean failure.
	 */
	public TaskResult() {
		this(false, null, null);
	}
	
	public TaskResult(boolean success) {
		this(success, null, null);
	}
	
	public TaskResult(String message) {
		this(false, message, null);
	}
	
	public TaskResult(boolean success, Object data) {
		this(success, null, data);
	}
	
	/**
	 * Code-based constructors leave success false, so a caller using codes must read getCode.
	 */
	public TaskResult(int code) {
		this(code, null, null);
	}
	
	public TaskResult(int code, String message) {
		this(code, message, null);
	}
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	

	// The names below are the forms in which the tasks and screens set and read the same two
	// slots: the payload (data) and the numeric code (an action, a type or a progress value).

	public Object getResult() {
		return data;
	}

	public Object getValue() {
		return data;
	}

	public Object getModel() {
		return data;
	}

	public void setState(Object state) {
		this.data = state;
	}

	public void setValue(Object value) {
		this.data = value;
	}

	public void setSize(Long size) {
		this.data = size;
	}

	public void setStatus(Object status) {
		this.data = status;
	}

	public void setAction(int action) {
		this.code = action;
	}

	public int getType() {
		return code;
	}

	public void setProgress(Integer progress) {
		this.code = progress == null ? 0 : progress.intValue();
	}
}
