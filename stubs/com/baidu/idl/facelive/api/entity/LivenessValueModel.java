/*
 * Stand-in for the face liveness SDK (com.baidu.idl.facelive.api), which no registry serves:
 * the liveness thresholds, as the public fields the app sets.
 */
package com.baidu.idl.facelive.api.entity;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LivenessValueModel implements Serializable {
    /** Actions an action check may ask for. */
    public List<LivenessTypeEnum> actionList = new ArrayList<>();
    /** How many of actionList one check asks for. */
    public int actionRandomNumber;
    /** Lowest liveness score that passes. */
    public float livenessScore;
}
