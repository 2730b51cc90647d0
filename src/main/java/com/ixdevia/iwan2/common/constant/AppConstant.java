/*
 * Empty interface that declares no constants or methods.
 */
package com.ixdevia.iwan2.common.constant;

public interface AppConstant {
}
