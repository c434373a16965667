/* Stand-in for Cashfree's SDK: the screen that receives the checkout's answer. */
package com.cashfree.pg.framework.cf_web_view;

public interface CFResponseReceiver {
}
