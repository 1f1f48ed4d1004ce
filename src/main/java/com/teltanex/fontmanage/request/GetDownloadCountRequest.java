package com.teltanex.fontmanage.request;

import com.google.gson.Gson;

import org.json.JSONException;

/**
 * requested bases
 *
 */
public class GetDownloadCountRequest extends BaseRequest{
	/** return Serializable Version*/
	private static final long serialVersionUID = -6601727372780098995L;

	/** fontID*/
	private int fontID;
	
	/**
	 * GetDownloadCountRequest Init
	 * @param CommandID
	 * @param fontID
	 */
	public GetDownloadCountRequest(int CommandID, int fontID) {
		super(CommandID);
		this.fontID = fontID;
	}
	
	@Override
	public String toJson() throws JSONException {
		// Gson reads private fields directly, so fontID is written even though it has no getter.
		return new Gson().toJsonTree(this, this.getClass()).toString();
	}
}
