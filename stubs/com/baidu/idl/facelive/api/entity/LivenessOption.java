/*
 * Stand-in for the face liveness SDK (com.baidu.idl.facelive.api), which no registry serves:
 * per-start options, passed to the liveness page as an Intent extra (hence Serializable).
 */
package com.baidu.idl.facelive.api.entity;

import java.io.Serializable;

public class LivenessOption implements Serializable {
}
