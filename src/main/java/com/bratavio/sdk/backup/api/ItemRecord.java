/*
 * Holds a list position, which stays -1 until set; parseList turns a payload into an array of
 * records through UploadHandler.
 */
package com.bratavio.sdk.backup.api;

public class ItemRecord extends BaseMessage 
{


	private int position = -1;

	
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ItemRecord()
	{
		UploadHandler obj = new UploadHandler();
	}

	public static ItemRecord[] parseList(String payload)
	{
		return new UploadHandler().parseList(payload);
	}

}
