/*
 * Names the span a date range covers: a week, a month or a year.
 */
package com.ixdevia.iwan2.common.constant;

public enum DateRangeUnit {
    WEEK, MONTH, YEAR
}
