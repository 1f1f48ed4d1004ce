/*
 * Request body with a default phone font, its file name and a received length, sent under the
 * caller's command id.
 */
package com.teltanex.fontmanage.request;

import com.google.gson.Gson;

import org.json.JSONException;

/**
 * requested bases
 *
 */
public class GetFactoryPicRequest extends BaseRequest {

	/** return Serializable Version*/
	private static final long serialVersionUID = -4381120239691658073L;
	
	/** defaultMobilePhoneFont*/
	private String defaultMobilePhoneFont;
	
	/** defaultMobilePhoneFileName*/
	public String defaultMobilePhoneFileName;
	
	/** recevieFileLength*/
	private long recevieFileLength;
	
	/**
	 * GetFactoryPicRequest Init
	 * @param CommandID
	 * @param defaultMobilePhoneFont
	 * @param defaultMobilePhoneFileName
	 * @param recevieFileLength
	 */
	public GetFactoryPicRequest(int CommandID, String defaultMobilePhoneFont,String defaultMobilePhoneFileName,long recevieFileLength) {
		// The base constructor fills CommandID and SystemInfo, so both appear in the JSON next to
		// the three fields below.
		super(CommandID);
		this.defaultMobilePhoneFont = defaultMobilePhoneFont;
		this.defaultMobilePhoneFileName = defaultMobilePhoneFileName;
		this.recevieFileLength = recevieFileLength;
	}
	
	@Override
	public String toJson() throws JSONException {
		// Private fields are written like public ones, since Gson reads fields directly.
		return new Gson().toJsonTree(this, this.getClass()).toString();
	}
}
