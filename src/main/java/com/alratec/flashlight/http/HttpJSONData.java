/*
 * Holder for a parsed JSON reply: a status code, the JSON result, the request id and a
 * cache-preview flag, with plain getters and setters and no checks.
 */
package com.alratec.flashlight.http;

import android.support.annotation.NonNull;

import com.alratec.flashlight.utils.JsonInterface;

import org.json.JSONObject;

/**
 * 后台处理完Json请求后返回的对象
 */
public class HttpJSONData implements JsonInterface{
	private int status;
	private JSONObject result;
    /**
     * Only the setter changes this flag; the constructors leave it false.
     */
    private boolean mIsCachePreview;

	private String request_id;


	/**
	 * Leaves status at 0 and both result and request id null.
	 */
	public HttpJSONData(){
	}

	public HttpJSONData(int status, JSONObject result,
			String req_id) {
		super();
		this.status = status;
		this.result = result;
		request_id = req_id;
	}

	public String getReqId(){
		return request_id;
	}
	
	public JSONObject getResult() {
		return result;
	}

	public int getStatus() {
		return status;
	}

    public boolean isCachePreview() {
        return mIsCachePreview;
    }

    public void setIsCachePreview(boolean isCachePreview){
        mIsCachePreview = isCachePreview;
    }

	public void setReqId(String req_id){
		this.request_id = req_id;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	@NonNull
	public String toString() {
		// Embeds the JSONObject's own string form, so a large result makes a long string.
		return "HttpJSONData [status=" + status + ", result=" + result + ", isCachePreview=" + mIsCachePreview + " , request_id="
				+ request_id + " ]";
	}
}
