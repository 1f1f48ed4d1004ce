/*
 * Request body with nothing beyond the base data, so its JSON holds only CommandID and SystemInfo.
 */
package com.teltanex.fontmanage.request;

import com.google.gson.Gson;

import org.json.JSONException;

/**
 * requested bases
 *
 */
public class GetSeachRecommendRequest extends BaseRequest{

    /** return Serializable Version*/
	private static final long serialVersionUID = -8368396031435704679L;

	/**
	 * GetSeachRecommendRequest Init
	 * @param CommandID
	 */
	public GetSeachRecommendRequest(int CommandID) {
		super(CommandID);
	}
	
	@Override
	public String toJson() throws JSONException {
		// Same Gson path as the base class.
		return new Gson().toJsonTree(this, this.getClass()).toString();
	}
}
