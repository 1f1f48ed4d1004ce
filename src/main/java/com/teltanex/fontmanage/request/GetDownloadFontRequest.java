package com.teltanex.fontmanage.request;

import com.google.gson.Gson;

import org.json.JSONException;

/**
 * requested bases
 *
 */
public class GetDownloadFontRequest extends BaseRequest{
	
	/** return Serializable Version*/
	private static final long serialVersionUID = -7530563919961387674L;
	
    /** fontID*/
	private int fontID;
	
    /** apkName*/
	public String apkName;
	
    /** recevieFileLength*/
	public long recevieFileLength;
	
	/**
	 * GetDownloadFontRequest Init
	 * @param CommandID
	 * @param fontID
	 * @param apkName
	 * @param recevieFileLength
	 */
	public GetDownloadFontRequest(int CommandID, int fontID,String apkName,long recevieFileLength) {
		super(CommandID);
		this.fontID = fontID;
		this.apkName = apkName;
		// Gson uses field names as JSON keys, so renaming fields such as recevieFileLength changes
		// the request the server receives.
		this.recevieFileLength = recevieFileLength;
	}
	
	@Override
	public String toJson() throws JSONException {
		// The private fontID is written too, because Gson serializes fields regardless of access.
		return new Gson().toJsonTree(this, this.getClass()).toString();
	}
}
