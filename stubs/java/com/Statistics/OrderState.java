// Stand-in for the order states of the Statistics SDK (com.Statistics.OrderState).
package com.Statistics;

public enum OrderState {
    ORDER_STATUS_REQUEST, ORDER_STATUS_SUCCESS, ORDER_STATUS_FAIL, ORDER_STATUS_CANCEL
}
