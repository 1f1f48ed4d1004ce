package com.teltanex.fontmanage.request;

import com.google.gson.Gson;

import org.json.JSONException;

/**
 * requested bases
 *
 */
public class GetCategoryRequest extends BaseRequest {

	/** return Serializable Version*/
	private static final long serialVersionUID = -106830948551315041L;

	/** 语言的ID*/
	public int languageID;

	/** 语言*/
	public String languageName;
	
	/**
	 * GetCategoryRequest Init
	 * @param CommandID
	 * @param languageID
	 * @param languageName
	 */
	public GetCategoryRequest(int CommandID, int languageID,String languageName) {
		super(CommandID);
		this.languageID = languageID;
		this.languageName = languageName;
	}
	
	@Override
	public String toJson() throws JSONException {
		super.toJson();
		// Serializes with the runtime class, so languageID and languageName go out next to the
		// inherited CommandID and SystemInfo.
		return new Gson().toJsonTree(this, this.getClass()).toString();
	}
}
