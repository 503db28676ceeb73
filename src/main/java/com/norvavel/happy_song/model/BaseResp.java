package com.norvavel.happy_song.model;

/**
 * errno and errmsg, which every reply carries; errno 0 is success.
 */
public class BaseResp {

	private int errno;
	private String errorMsg;

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
