/*
 * Router availability check reply with no fields beyond the base ones.
 */
package com.dalritec.core.base.result;

public class DetectRouterResult extends BaseResult {
}
