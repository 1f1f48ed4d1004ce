package com.teltanex.fontmanage.request;

import com.google.gson.Gson;

import org.json.JSONException;

/**
 * requested bases
 *
 */
public class GetDownloadPicRequest extends BaseRequest {

	/** return Serializable Version*/
	private static final long serialVersionUID = -3347288763386137323L;
	
	/** fontID*/
	private int fontID;
	
	/** picName*/
	public String picName;
	
	/** pic_flag*/
	public int pic_flag;
	
	/**
	 * GetDownloadPicRequest Init
	 * @param CommandID
	 * @param fontID
	 * @param picName
	 * @param pic_flag
	 */
	public GetDownloadPicRequest(int CommandID, int fontID,String picName,int pic_flag) {
		super(CommandID);
		this.fontID = fontID;
		this.picName = picName;
		this.pic_flag = pic_flag;
	}
	
	@Override
	public String toJson() throws JSONException {
		// The private fontID is written as well as picName and pic_flag, each under its own field
		// name.
		return new Gson().toJsonTree(this, this.getClass()).toString();
	}
}
