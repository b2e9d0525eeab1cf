/*
 * Stand-in for the face liveness SDK (com.baidu.idl.facelive.api), which no registry serves:
 * the kinds of liveness check.
 */
package com.baidu.idl.facelive.api.entity;

public enum FaceLivenessType {
    COLORLIVENESS,
    ACTIONLIVENESS,
    SILENTLIVENESS
}
