package com.example.erer;

/**
 * Gets the body of a BaseModel request's answer, on the main thread.
 */
public interface IRequestCallBack {
	void onRequestBack(String result);
}
