package com.welravia.android.api.response;

import com.welravia.android.api.FFCSResponse;

/**
 * DemoRequest 的响应
 */
public class DemoResponse extends FFCSResponse {

}
