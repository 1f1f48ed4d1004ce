/*
 * Request body asking for recommendations in one local language, with head and grid counts
 * attached.
 */
package com.teltanex.fontmanage.request;

import com.google.gson.Gson;
import com.teltanex.fontmanage.util.Constans;

import org.json.JSONException;

/**
 * requested bases
 *
 */
public class GetRecommendRequest extends BaseRequest {
	
	/** return Serializable Version*/
	private static final long serialVersionUID = -7954577019230202714L;

	/** localLanguage*/
	private String localLanguage;
	
	/** recomendHeadCount*/
	private Integer recomendHeadCount;
	
	/** recomendGridCount*/
	private Integer recomendGridCount;
	
	/**
	 * GetRecommendRequest Init
	 * @param CommandID
	 * @param localLanguage
	 */
	public GetRecommendRequest(int CommandID,String localLanguage) {
		super(CommandID);
		this.localLanguage = localLanguage;
		// Both counts come from Constans at construction, so every request of this type asks for
		// the same amounts and only the language changes per call.
		this.recomendHeadCount = Constans.RECOMMENDHEADCOUNT;
		this.recomendGridCount = Constans.RECOMMENDGRIDCOUNT;	
	}
	
	@Override
	public String toJson() throws JSONException {
		return new Gson().toJsonTree(this, this.getClass()).toString();
	}
}
