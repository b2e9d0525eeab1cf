/*
 * Final result type for responses that carry only the base fields.
 */
package com.dalritec.core.base.result;

public final class BasicResult extends BaseResult {
}
