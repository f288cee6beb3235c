/*
 * Stand-in for the Huawei HMS SDK's ApiException.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
}
