/*
 * Stand-in for the face detection SDK (com.baidu.idl.face.platform), which no registry serves:
 * the outcome of FaceSDKManager.initialize.
 */
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
