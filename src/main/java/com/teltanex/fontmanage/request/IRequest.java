/*
 * Declares toJson for request bodies and holds the numeric command ids passed as CommandID.
 */
package com.teltanex.fontmanage.request;

import org.json.JSONException;

/**
 * requested bases
 *
 */
public interface IRequest { 
	
	/**
	 * Values are not in declaration order: GET_SEARCHERAD is 0 and the largest is GET_FLOATAD at
	 * 13.
	 */
	int GET_RECOMMENDJSON = 1;
	
	int GET_CATEGORYJSON = 2;
	
	int GET_DOWNLOADPREVIEW = 3;
	
	int GET_DOWNLOADTHUM = 4;
	
	int GET_FONT = 5;

	int GET_SEARCHAR_RECOMMEND = 6;
	
	int GET_SEARCHERAD = 0;
	
	int SET_DOWNLOADCOUNT = 9;

	int GET_FACTORYFONT = 10;

	int GET_LEFTAD = 11;

	int GET_EXITAD = 12;

	int GET_RECOMMENDPIC = 8;

	int GET_FLOATAD = 13;

	/**
	 * Request toJson()
	 * @return request
	 * @throws JSONException 
	 */
	String toJson() throws JSONException;
}
