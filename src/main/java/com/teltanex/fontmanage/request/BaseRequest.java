/*
 * Base for the JSON request bodies: each instance carries a command id plus the application's
 * system-info map, and Gson writes both out.
 */
package com.teltanex.fontmanage.request;

import com.google.gson.Gson;
import com.teltanex.fontmanage.FontApplication;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;

/**
 * 基本參數
 *
 */
public abstract class BaseRequest implements IRequest, Serializable {

    /** return Serializable Version*/
    private static final long serialVersionUID = -9180717551766679151L;

    /** CommandID*/
    public Integer CommandID;

    /** SystemInfo*/
    private Map<String, String> SystemInfo = null;

    /** BaseRequest Init*/
    public BaseRequest(int CommandID)
    {
        this.CommandID = CommandID;
        this.SystemInfo = FontApplication.getInstance().getSystemInfoMap();
    }

	@Override
	public String toJson() throws JSONException {
		// Gson reads the runtime class, so subclass fields are written too; static fields and null
		// values are left out.
		return new Gson().toJsonTree(this, this.getClass()).toString();
	}
}
