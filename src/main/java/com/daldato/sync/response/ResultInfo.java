/*
 * Plain holder for the result_info strings that PimResponse fills and reads.
 */
package com.daldato.sync.response;

public class ResultInfo {
	
    public String status;

    public String errorCode;

    public String message;

    public String desc;
}
