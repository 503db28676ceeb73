/*
 * Checked exception holding a replaceable error text in its own field.
 */
package com.norvavel.happy_song.util;

/**
 * Title: MyException
 * Description: mannual exception
 */
public class MyException extends Exception {
    private String myErrorMsg;

    /**
     * The text isn't passed to Exception, so getMessage() returns null.
     */
    public MyException(String errorMsg) {
        this.myErrorMsg = errorMsg;
    }

    public String getMyErrorMsg() {
        return myErrorMsg;
    }

    public void setMyErrorMsg(String myErrorMsg) {
        this.myErrorMsg = myErrorMsg;
    }
}
