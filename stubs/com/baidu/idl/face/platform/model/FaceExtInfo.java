/*
 * Stand-in for the face detection SDK (com.baidu.idl.face.platform), which no registry serves:
 * details of a detected face, handed to the liveness pages (they read nothing from it).
 */
package com.baidu.idl.face.platform.model;

public class FaceExtInfo {
}
