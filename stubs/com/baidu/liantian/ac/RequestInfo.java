/*
 * Stand-in for the device security module of the face SDK (com.baidu.liantian.ac), which no
 * registry serves: the request details handed to a liveness page when a check ends (the pages
 * read nothing from it).
 */
package com.baidu.liantian.ac;

public class RequestInfo {
}
