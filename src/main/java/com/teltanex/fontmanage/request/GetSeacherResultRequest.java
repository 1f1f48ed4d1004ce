/*
 * Request body carrying a search word alongside the base command id and system info.
 */
package com.teltanex.fontmanage.request;

import com.google.gson.Gson;

import org.json.JSONException;

/**
 * requested bases
 *
 */
public class GetSeacherResultRequest extends BaseRequest{

	/** return Serializable Version*/
	private static final long serialVersionUID = -1103816096167690956L;
	/** searchWord*/
	private String searchWord;
	
	/**
	 * GetSeacherResultRequest Init
	 * @param CommandID
	 * @param searchWord
	 */
	public GetSeacherResultRequest(int CommandID,String searchWord) {
		super(CommandID);
		// A null searchWord is dropped from the JSON, since Gson omits null fields by default.
		this.searchWord = searchWord;
	}
	
	@Override
	public String toJson() throws JSONException {
		return new Gson().toJsonTree(this, this.getClass()).toString();
	}

}
