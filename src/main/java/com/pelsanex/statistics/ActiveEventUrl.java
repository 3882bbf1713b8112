/*
 * Holds the event-upload address as one constant, equal to EventReporter2.URL.
 */
package com.pelsanex.statistics;

public interface ActiveEventUrl {
    public static final String URL = "http://data.payment.example:5182/useractive";
}
